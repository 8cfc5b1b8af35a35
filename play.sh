#!/bin/sh
# Starts the ranking server stand-in and the game in MicroEmulator's window at 240x320.
# Build first: mvn -q package -DskipTests
cd "$(dirname "$0")"
PORT=${PORT:-8765}
java stubs/server/RankingServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -cp target/microemulator.jar:target/speedway-m3g.jar org.microemu.app.Main \
    --resizableDevice 240 320 --appclasspath target/speedway.jar \
    SpeedwayM --propertiesjad target/speedway.jad
