/*
 * The MIDlet entry point: its constructor reads application properties, loads the font resources,
 * builds the menu and game canvases and shows the game canvas in state 101. It also offers static
 * helpers that keep byte arrays in record stores, replacing or returning the newest record.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SpeedwayM extends MIDlet {

	public static final int			WSCREEN					= 240;
	public static final int			HSCREEN					= 320;
	public static boolean			VERTICALLY				= false;

	public static Display			display;
	public GameState				menuCanvas;
	public GameCanvas				speedwayCanvas;

	public static String			gamma_przedrostek		= "";
	public static String			nr_abonenta				= "";
	public static String			ONLINE					= "";

	public static String			gameVersion;

	
	public SpeedwayM() {
		gameVersion = "" + getAppProperty("MIDlet-Version");
		// init must run before startCanvas, because startCanvas uses the display and canvas it
		// creates.
		init();
		startCanvas();
	}

	public final void startApp() {
	}

	public final void init() {
		nr_abonenta = getAppProperty("NRAB");
		ONLINE = getAppProperty("ONLINE");

		if (ONLINE == null) {
			ONLINE = "";
		}

		// ----------------------------------------
		// Ladowanie bitmapy i jej opisu.
		// ----------------------------------------
		BitmapFont.loadResources(this, "", true);

		// Inicjalizacja ekranow gry.
		display = Display.getDisplay(this);
		menuCanvas = new GameState(this);
		speedwayCanvas = new GameCanvas(this, menuCanvas);
		LightsOn();
	}

	public final void startCanvas() {
		// On exit, destroyApp calls stopAll only when this state value is not 100.
		GameCanvas.gameState = 101;
		display.setCurrent(speedwayCanvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {

		speedwayCanvas.stopMusic();
		if (GameCanvas.gameState != 100) {
			speedwayCanvas.stopAll();
		}

	}

	public void LightsOn() {
	}

	public static void writeToRMS(byte[] array, String name, int ile) {

		if (array == null || name == null) {
			throw new NullPointerException("byte = " + array + "name = " + name);
		}

		RecordStore rs = null;
		try {
			// The store is created if it does not exist yet.
			rs = RecordStore.openRecordStore(name, true);
			// jesli ma juz dany najwiekszy nr usun ten rekord
			if (rs.getNumRecords() != 0 && rs.getNumRecords() >= ile) {
				for (int i = 0; i < ile - 1; i++) {
					rs.getNextRecordID();
				}
				// getNextRecordID() - 1 is the most recently assigned ID, so once the store holds
				// at least ile records the newest record is deleted before the new one is
				// appended.
				rs.deleteRecord(rs.getNextRecordID() - 1);
			}
			// dopisz
			rs.addRecord(array, 0, array.length);
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static byte[] readFromRMS(String name, int ile) {

		if (name == null) {
			throw new NullPointerException("name = " + name);
		}

		byte[] array = null;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() != 0) {
				// Each pass reads the same newest record, so ile only decides between that record
				// (ile at least 1) and null (ile 0 or less); an empty store also returns null.
				for (int i = 0; i < ile; i++) {
					array = rs.getRecord(rs.getNextRecordID() - 1);
				}
			}
		} catch (Exception e) {
			array = null;
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return array;
	}
}
