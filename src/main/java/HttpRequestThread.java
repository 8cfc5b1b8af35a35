import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestThread extends Thread {
    private String query;
    private SpeedwayM app;

    public HttpConnection connection;
    public OutputStream output;
    public InputStream input;

    public HttpRequestThread(SpeedwayM app, boolean debug, String query) {

        this.query = query.replace(' ', '_');

        this.app = app;
    }

    private byte[] encodeBody(String body) {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Pisze do strumienia danych
            dos.writeUTF(body);
            // zapisuje strumien danych
            dos.flush();
            // zapisuje ByteArrayOutputStream z dos.writeUTF
            baos.flush();
        } catch (IOException e) {
            // nie robi nic, bo nikt nie korzysta
        }
        // zwraca w postaci tablicy bajtow strumien, bez dwubajtowej dlugosci z writeUTF
        byte[] array = baos.toByteArray();
        byte[] temp = new byte[array.length - 2];
        System.arraycopy(array, 2, temp, 0, array.length - 2);
        
		String zaman = "";
		for (int x = 0; x < temp.length; x++) {
			zaman += (temp[x] + "|");
		}

        return temp;
    }

    public final String sendRequest() {
    	
        String response = null;

        // Zeruje elementy zwiazane z polaczeniem

        connection = null;
        input = null;
        output = null;

        try {
            // Ustawia połączenie - przesyłaj plik żądania:,
            connection = (HttpConnection) Connector.open("http://server.example:8080/gamma/req?", Connector.READ_WRITE, true);

            connection.setRequestMethod(HttpConnection.POST);

            connection.setRequestProperty("Content-Language", "");

            byte[] data = encodeBody(query);

            // Dodaj zapytanie do nagłówka...
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));

            // wysyłanie danych do strumienia
            output = connection.openOutputStream();
            
            output.write(data);
            output.close();

            // zanim nie dostaniemy z powrotem to nie mozemy odczytywac
            // odpowiedz
            input = connection.openInputStream();

            // Jeśli wystpił błó, nie przetwarzaj
            if (connection.getResponseCode() != 200) {
                throw new IOException(connection.getResponseMessage());
            }

            // Generuj odpowiedź ze strumienia
            DataInputStream dataInputStream = new DataInputStream(input);

            int ch;
            StringBuffer buffer = new StringBuffer();

            while ((ch = dataInputStream.read()) != -1) {
                buffer.append((char) ch);
            }

            response = buffer.toString();
        } catch (Exception e) {
            response = "error";
        } finally {
            try {
                if (input != null) input.close();
                if (connection != null) connection.close();
            } catch (IOException e) {
                // do nothing
            }
        }

        return response;
    }

    public final void run() {

        // w wątku wyslij zapytanie

        String response = sendRequest();
        
        response = response.replace('_', ' ').trim();
        
        app.speedwayCanvas.setPendingResponse(response);
    }
}
