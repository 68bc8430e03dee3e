package com.mibeza.jobs;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.DrawActivity;
import com.mibeza.screen.ECGPrinterActivity;
import com.mibeza.screen.FatchECG;
import com.mibeza.screen.FetchView;
import com.mibeza.screen.LastRecord;
import com.mibeza.screen.Local_Server;
import com.mibeza.screen.MainActivity;
import com.mibeza.screen.PDFActivity;
import com.mibeza.screen.PrinterDeviceListActivity;
import com.mibeza.screen.R;
import com.mibeza.screen.ReportActivty;
import com.mibeza.screen.StatusCheckService;
import com.mibeza.screen.UploadedDocumnetShowActivity;
import com.mibeza.utill.FileZipUnzipUtil;
import com.mibeza.utill.SharedPrefranceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C8: the records list, a record's information, viewing, printing, PDF, dashboard, uploaded report. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.boot();
        Phone.licensed();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) Records.row(list, i).findViewById(R.id.txt_pat_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void recordsListSortsAndFindsPatients() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");
        Records.ecg(app, "1632024101500102", "Vikram Shah", 34, "Male", 6, "2024-03-02 10:00:00", 2, 110, "Normal");
        Records.vitals(app, "1732024101500103", "Asha Kumar", 67, "Female", "2024-03-03 10:00:00");

        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        ListView list = screen.findViewById(R.id.old_patient_list);
        // newest first, as the list opens
        assertEquals(List.of("Asha Kumar", "Vikram Shah", "Asha Rao"), names(list));
        assertEquals("not yet synced", app.getColor(R.color.red_color_label),
                ((TextView) Records.row(list, 1).findViewById(R.id.txt_scan_id)).getCurrentTextColor());

        screen.findViewById(R.id.btn_filter).performClick();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(3); // by age
        StartSteps.press(sort, DialogInterface.BUTTON_POSITIVE);
        list = screen.findViewById(R.id.old_patient_list);
        assertEquals(List.of("Asha Kumar", "Asha Rao", "Vikram Shah"), names(list));

        screen.findViewById(R.id.btn_search_patient).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) search.findViewById(R.id.search_patient_first_name)).setText("asha");
        search.findViewById(R.id.btn_female).performClick();
        ((EditText) search.findViewById(R.id.patient_age)).setText("52");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(List.of("Asha Rao"), names(list));

        // the specialist's answers are polled every 10 minutes while the list is open
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm poll = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && StatusCheckService.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                poll = alarm;
            }
        }
        assertNotNull(poll);
        assertEquals(600000L, poll.getIntervalMs());
        assertTrue(shadowOf(poll.operation).isServiceIntent());
    }

    /** Taps a row of the records list and picks an entry of the context menu it opens. */
    static void pick(ListView list, int position, String entry) {
        list.performItemClick(Records.row(list, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(items.getAdapter().getItem(i)).equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void patientInformationShowsTheStoredVitals() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 1, 72, "Normal");
        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(screen.findViewById(R.id.old_patient_list), 0, "Patient Information");
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Asha Rao", text(info, R.id.patientName));
        assertEquals("52", text(info, R.id.patientAge));
        assertEquals("9876501234", text(info, R.id.patientMobile));
        assertEquals("C-1532024101500101", text(info, R.id.patientCitizenId));
        assertEquals("120 mmHg", text(info, R.id.patient_bp_systolic));
        assertEquals("Fasting 110 mg/dl", text(info, R.id.patient_blood_sugar));
        assertEquals("180 mg/dl", text(info, R.id.patient_cholesterol));
    }

    /**
     * DrawActivity, started as Local_Server starts it, has read the record's first page, laid out its plot at twice the
     * display so that it is drawn, and taken lead II of the page for it (FetchView.ch2_data_fetch).
     */
    private static DrawActivity drawn(Intent toDraw) throws Exception {
        FetchView.ch2_data_fetch = null;
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, toDraw).setup().get();
        Records.await(() -> FetchView.ch2_data_fetch != null && FetchView.ch2_data_fetch.length > 0);
        android.view.Display display = draw.getWindowManager().getDefaultDisplay();
        assertEquals(2 * display.getWidth(), draw.mWavefetch.getWidth());
        assertEquals(2 * display.getHeight(), draw.mWavefetch.getHeight());
        return draw;
    }

    /** Samples from one R peak (the highest point, the smallest y on screen) of the drawn lead to the next. */
    private static int beat(int[] y, int limit) {
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < limit; i++) {
            top = Math.min(top, y[i]);
        }
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < limit; i++) {
            if (y[i] <= top + 5 && (peaks.isEmpty() || i - peaks.get(peaks.size() - 1) > 50)) {
                peaks.add(i);
            }
        }
        return peaks.get(1) - peaks.get(0);
    }

    @Test
    public void viewingAnArchivedRecordRestoresAndDrawsIt() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");
        // archived as MakeArchiveAndPurgeFileService archives a synced record
        DatabaseManager db = new DatabaseManager(app);
        db.updatePatientSink("1532024101500101", "sink");
        assertTrue(new FileZipUnzipUtil().zipAllTextFiles("1532024101500101"));
        db.updatePatientFileArchiveOrPurge("1532024101500101", "A");
        db.ClosingDatabase();

        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        ListView list = screen.findViewById(R.id.old_patient_list);
        assertEquals(app.getColor(R.color.green),
                ((TextView) Records.row(list, 0).findViewById(R.id.txt_scan_id)).getCurrentTextColor());
        // its PDF while archived: no ECG to chart, so the report ends as an error instead of waiting for ever
        pick(list, 0, "Generate PDF");
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PDFActivity maker = Robolectric.buildActivity(PDFActivity.class, request.intent).setup().get();
        Records.await(maker::isFinishing);
        assertEquals("Error", shadowOf(maker).getResultIntent().getStringExtra("pdf_file"));
        shadowOf(screen).receiveResult(request.intent, 222, shadowOf(maker).getResultIntent());
        pick(list, 0, "View");
        assertEquals(3, new File(Phone.SDCARD, "ECG/1532024101500101").list().length);
        assertTrue(new DatabaseManager(app).getAllPatientList(FatchECG.query).get(0).getArchiveStatus().equals("N"));

        Intent toLoader = shadowOf(app).getNextStartedActivity();
        assertEquals(Local_Server.class.getName(), toLoader.getComponent().getClassName());
        Robolectric.buildActivity(Local_Server.class, toLoader).setup();
        Intent toDraw = shadowOf(app).getNextStartedActivity();
        assertEquals("Fetch", toDraw.getStringExtra("record_fetch"));
        assertEquals("101@clinic@1532024101500101", toDraw.getStringExtra("idkey"));
        // 72 bpm: an R peak every 209 samples of 4 ms
        drawn(toDraw);
        assertEquals(209, beat(FetchView.ch2_data_fetch, 640), 2);
    }

    @Test
    public void lastRecordTabDrawsTheNewestEcg() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");
        Records.ecg(app, "1632024101500102", "Vikram Shah", 34, "Male", 6, "2024-03-02 10:00:00", 5, 100, "Normal");
        Records.vitals(app, "1732024101500103", "Asha Kumar", 67, "Female", "2024-03-03 10:00:00");
        // aVL was off (0) all through the newest record
        rewrite("1632024101500102", 100, frames -> {
            for (int i = 0; i < frames.length; i += 3) {
                if ((frames[i] & 0xFF) == 0xFE) {
                    frames[i + 1] = frames[i + 2] = 0;
                }
            }
            return frames;
        });

        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        screen.findViewById(R.id.btn_lastRecord).performClick();
        Intent toLast = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(LastRecord.class, toLast).setup();
        Robolectric.buildActivity(Local_Server.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent toDraw = shadowOf(app).getNextStartedActivity();
        assertEquals("Fetch_Last", toDraw.getStringExtra("record_fetch"));
        assertEquals("101@clinic@1632024101500102", toDraw.getStringExtra("idkey"));
        DrawActivity draw = drawn(toDraw);
        // 100 bpm: 150 samples
        assertEquals(150, beat(FetchView.ch2_data_fetch, 640), 2);
        // the first page is the record's first two files, in time order
        java.lang.reflect.Field page = DrawActivity.class.getDeclaredField("list_local");
        page.setAccessible(true);
        assertEquals(List.of("101@clinic@1632024101500102_001.txt", "101@clinic@1632024101500102_002.txt"), page.get(draw));
        // back: home, on a task of its own
        draw.findViewById(R.id.btn_back).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY,
                shadowOf(app).getNextStartedActivity().getFlags());
    }

    /** Everything the app writes to the printer's socket, read as it comes (the pipe holds only a little). */
    static final class PrinterSink extends Thread {
        private final java.io.InputStream in;
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        volatile boolean done;

        PrinterSink(java.io.InputStream in) {
            this.in = in;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            while (!done) {
                try {
                    int n = in.read(buf);
                    if (n > 0) {
                        synchronized (bytes) {
                            bytes.write(buf, 0, n);
                        }
                    }
                } catch (java.io.IOException e) {
                    try {
                        Thread.sleep(5); // no writer yet, or between writes
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }

        byte[] get() {
            synchronized (bytes) {
                return bytes.toByteArray();
            }
        }
    }

    static int count(byte[] data, byte... pattern) {
        int n = 0;
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            n++;
        }
        return n;
    }

    /** Connects ECGPrinterActivity to the paired printer as the user does, through PrinterDeviceListActivity. */
    static ECGPrinterActivity connectPrinter(Application app, Intent toPrinter, BluetoothDevice printer) throws Exception {
        ECGPrinterActivity screen = Robolectric.buildActivity(ECGPrinterActivity.class, toPrinter).setup().get();
        screen.findViewById(R.id.btnOpen).performClick();
        ShadowActivity.IntentForResult pickRequest = shadowOf(screen).getNextStartedActivityForResult();
        PrinterDeviceListActivity picker = Robolectric.buildActivity(PrinterDeviceListActivity.class,
                pickRequest.intent).setup().get();
        ListView devices = picker.findViewById(R.id.printer_devices);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // connect, without pairing again
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pickRequest.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        Button print = screen.findViewById(R.id.btnPrintCustomImage);
        Records.await(print::isEnabled);
        return screen;
    }

    static BluetoothDevice pairedPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("TIII-Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(printer));
        return printer;
    }

    @Test
    public void printingARecordSendsItsTextAndFourEcgPagesToThePrinter() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");
        BluetoothDevice printer = pairedPrinter();
        PrinterSink sink = new PrinterSink(shadowOf(printer.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink());

        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "Print");
        Intent toPrinter = shadowOf(app).getNextStartedActivity();
        assertEquals("Old", toPrinter.getStringExtra("ECG_DATA"));
        ECGPrinterActivity screen = connectPrinter(app, toPrinter, printer);
        assertEquals(app.getString(R.string.title_connected) + ": TIII-Printer",
                ((TextView) screen.findViewById(R.id.title_right_text)).getText().toString());

        Button print = screen.findViewById(R.id.btnPrintCustomImage);
        print.performClick();
        Records.await(print::isEnabled);
        sink.done = true;
        byte[] out = sink.get();
        String text = new String(out, java.nio.charset.StandardCharsets.ISO_8859_1);
        // ESC @, centred, double size: the title; then the record
        assertTrue(text.startsWith("\u001b@\u001ba\u0001\u001d!\u0011Cardiotrack\n"));
        assertTrue(text.contains("ID 1532024101500101\nName Asha Rao\nGender Female\nAge 52  ECG Type 12\n"
                + "Doctor Name Dr Test\n\nECG Details(lead II)\nHeart Rate 72 bpm\n"));
        assertTrue(text.contains("QRS Axis Normal Axis \nSpO2 97 %\nBP Systolic 120 mmHg\nBP Diastolic 80 mmHg\n"));
        assertTrue(text.contains("Fasting 110 mg/dl\nTotal Cholesterol 180 mg/dl\nRecorded 2024-03-01\n10:00:00\n"));
        // limb leads, augmented leads, V1-V3, V4-V6: four raster images 384 dots wide
        assertEquals(4, count(out, (byte) 0x1D, (byte) 0x76, (byte) 0x30, (byte) 0, (byte) 48, (byte) 0));
    }

    private static byte[] printed(ECGPrinterActivity screen, PrinterSink sink) throws Exception {
        Button print = screen.findViewById(R.id.btnPrintCustomImage);
        print.performClick();
        Records.await(print::isEnabled);
        Thread.sleep(50);
        byte[] out = sink.get();
        sink.bytes.reset();
        return out;
    }

    @Test
    public void printedPagesFollowTheRecord() throws Exception {
        Records.ecg(app, "1632024101500102", "Vikram Shah", 34, "Male", 6, "2024-03-02 10:00:00", 2, 100, "Normal");
        Records.vitals(app, "1732024101500103", "Asha Kumar", 67, "Female", "2024-03-03 10:00:00");
        BluetoothDevice printer = pairedPrinter();
        PrinterSink sink = new PrinterSink(shadowOf(printer.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink());

        // "Print" after a 6-lead recording: the patient is the one MainActivity kept in patient_info
        app.getSharedPreferences("patient_info", 0).edit().putString("id", "1632024101500102")
                .putString("name", "Vikram Shah").putString("age", "34").putString("gender", "Male")
                .putInt("leadType", 6).commit();
        ECGPrinterActivity screen = connectPrinter(app, new Intent(app, ECGPrinterActivity.class)
                .putExtra("ECG_DATA", "New"), printer);
        String text = new String(printed(screen, sink), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Age 34  ECG Type 6\n"));
        assertEquals(2, count(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
                (byte) 0x1D, (byte) 0x76, (byte) 0x30));
        screen.findViewById(R.id.btnOpen).performClick(); // disconnect
        assertTrue(screen.isFinishing());

        // vitals only: the text, "No ECG" and four blank lines (a new link to the printer)
        sink.done = true;
        org.robolectric.shadows.ShadowBluetoothDevice.reset();
        sink = new PrinterSink(shadowOf(printer.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink());
        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "Print");
        screen = connectPrinter(app, shadowOf(app).getNextStartedActivity(), printer);
        byte[] out = printed(screen, sink);
        text = new String(out, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("Name Asha Kumar\nGender Female\nAge 67  No ECG\nDoctor Name Dr Test\n\nSpO2 97 %\n"));
        assertTrue(text.endsWith("\u001bd\u0004"));
        assertEquals(0, count(out, (byte) 0x1D, (byte) 0x76, (byte) 0x30));
        sink.done = true;
    }

    /** The text of a PDF page, as OpenPDF reads it back. */
    static String pageText(File pdf, int page) throws Exception {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        try {
            return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(page);
        } finally {
            reader.close();
        }
    }

    static int pages(File pdf) throws Exception {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        int n = reader.getNumberOfPages();
        reader.close();
        return n;
    }

    /** Sizes of the images drawn on a page (width x height in pixels). */
    static List<String> images(File pdf, int page) throws Exception {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        List<String> sizes = new ArrayList<>();
        com.lowagie.text.pdf.PdfDictionary xobjects = reader.getPageN(page).getAsDict(com.lowagie.text.pdf.PdfName.RESOURCES)
                .getAsDict(com.lowagie.text.pdf.PdfName.XOBJECT);
        for (Object key : xobjects.getKeys()) {
            com.lowagie.text.pdf.PdfDictionary image = (com.lowagie.text.pdf.PdfDictionary) com.lowagie.text.pdf.PdfReader
                    .getPdfObject(xobjects.get((com.lowagie.text.pdf.PdfName) key));
            sizes.add(image.getAsNumber(com.lowagie.text.pdf.PdfName.WIDTH).intValue() + "x"
                    + image.getAsNumber(com.lowagie.text.pdf.PdfName.HEIGHT).intValue());
        }
        reader.close();
        return sizes;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfReportOfARecordIsMadeOnThePhoneAndViewed() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");
        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "Generate PDF");
        ShadowActivity.IntentForResult request = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(PDFActivity.class.getName(), request.intent.getComponent().getClassName());
        PDFActivity maker = Robolectric.buildActivity(PDFActivity.class, request.intent).setup().get();
        Records.await(maker::isFinishing);
        assertEquals(222, shadowOf(maker).getResultCode());
        Intent result = shadowOf(maker).getResultIntent();
        File pdf = new File(app.getFilesDir(), "PDF_Report/1532024101500101.pdf");
        assertEquals(pdf.getPath(), result.getStringExtra("pdf_file"));
        assertEquals("72", result.getStringExtra("hr"));

        // page 1: header tables and the chart ECGChartView drew (1024 x 568); page 2: other details
        assertEquals(2, pages(pdf));
        String first = pageText(pdf, 1);
        assertTrue(first, first.contains("Asha Rao"));
        assertTrue(images(pdf, 1).toString(), images(pdf, 1).contains("1024x568"));
        // its grid: 60 large squares over the 12 s axis (0.2 s each), cells square in the chart's 1016 x 560 data area
        android.graphics.Bitmap grid = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.pdf_grid_bg);
        int large = 0;
        for (int x = 0; x < grid.getWidth(); x++) {
            large += grid.getPixel(x, 1) == grid.getPixel(0, 0) ? 1 : 0;
        }
        assertEquals(60, large);
        assertEquals(1016f / 560, (float) grid.getWidth() / grid.getHeight(), 0.01);
        String second = pageText(pdf, 2);
        assertTrue(second, second.contains("Other Details") && second.contains("Acme Health Co."));
        assertFalse("the screenshot is removed", new File("/sdcard/ECG/Screenshots/1532024101500101.PNG").exists());

        shadowOf(records).receiveResult(request.intent, 222, result);
        StartSteps.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://" + app.getPackageName() + ".provider/pdf_reports/1532024101500101.pdf",
                view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the next report left with back (no result): this one is not offered again
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(records).receiveResult(request.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(offered, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Writes the record's files again from the recorder's frames as the change leaves them (frames are 3 bytes). */
    private static void rewrite(String userId, int rate, java.util.function.UnaryOperator<byte[]> change) throws Exception {
        com.mibeza.stub.device.CardioTrackRecorder recorder = new com.mibeza.stub.device.CardioTrackRecorder(rate);
        File[] files = new File(Phone.SDCARD, "ECG/" + userId).listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            java.nio.file.Files.write(f.toPath(), Records.text(change.apply(recorder.frames(1250))).getBytes());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfReportOfARecordWithoutOneLeadChartsTheOthers() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 1, 72, "Normal");
        // the recorder sent no aVF (0xFF) frames
        rewrite("1532024101500101", 72, frames -> {
            java.io.ByteArrayOutputStream kept = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < frames.length; i += 3) {
                if ((frames[i] & 0xFF) != 0xFF) {
                    kept.write(frames, i, 3);
                }
            }
            return kept.toByteArray();
        });
        PDFActivity maker = Robolectric.buildActivity(PDFActivity.class, new Intent(app, PDFActivity.class)
                .putExtra("patient_id", "1532024101500101").putExtra("live_or_fetch", false)).setup().get();
        Records.await(maker::isFinishing);
        File pdf = new File(shadowOf(maker).getResultIntent().getStringExtra("pdf_file"));
        assertTrue(images(pdf, 1).toString(), images(pdf, 1).contains("1024x568"));
    }

    @Test
    public void pdfReportOfASyncedRecordIsTheServicesCopyAndShared() throws Exception {
        Records.ecg(app, "1832024101500104", "Meera", 45, "Female", 12, "2024-03-04 10:00:00", 3, 72, "Normal");
        // uploaded as PatientInformationUploadService uploads it, then synced
        Records.upload(app, "1832024101500104", "Meera", 45, "Female", 12);
        DatabaseManager db = new DatabaseManager(app);
        db.updatePatientSink("1832024101500104", "sink");
        db.ClosingDatabase();
        new SharedPrefranceManager(app).putPDF_Preference(1); // Settings: the PDF from the server

        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "Generate PDF");
        ShadowActivity.IntentForResult request = shadowOf(records).getNextStartedActivityForResult();
        PDFActivity maker = Robolectric.buildActivity(PDFActivity.class, request.intent).setup().get();
        Records.await(maker::isFinishing);
        File pdf = new File(app.getFilesDir(), "PDF_Report/1832024101500104.pdf");
        assertEquals(pdf.getPath(), shadowOf(maker).getResultIntent().getStringExtra("pdf_file"));
        assertEquals(1, pages(pdf));
        String text = pageText(pdf, 1);
        assertTrue(text, text.contains("ECG Report") && text.contains("Patient: Meera (101@clinic@1832024101500104)"));

        shadowOf(records).receiveResult(request.intent, 222, shadowOf(maker).getResultIntent());
        StartSteps.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("message/rfc822", share.getType());
        assertEquals("CardioTrack Patient Report ", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://" + app.getPackageName() + ".provider/pdf_reports/1832024101500104.pdf",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfReportGivesTheHeartRateOfTheLastThreeFiles() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 4, 72, "Normal");
        // the first file, which the report leaves out, was taken at 120 bpm
        Records.set(app, "UPDATE patient_file SET heartrate='120' WHERE file_creation_time LIKE '%.1'");
        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "Generate PDF");
        PDFActivity maker = Robolectric.buildActivity(PDFActivity.class,
                shadowOf(records).getNextStartedActivityForResult().intent).setup().get();
        Records.await(maker::isFinishing);
        assertEquals("72", shadowOf(maker).getResultIntent().getStringExtra("hr"));
    }

    @Test
    public void pdfReportWithoutEcgAndFromTheLiveScreen() throws Exception {
        Records.vitals(app, "1732024101500103", "Asha Kumar", 67, "Female", "2024-03-03 10:00:00");
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");

        // vitals only: the menu's non-ECG report, the "Other Details" page alone
        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "Generate PDF");
        PDFActivity maker = Robolectric.buildActivity(PDFActivity.class,
                shadowOf(records).getNextStartedActivityForResult().intent).setup().get();
        Records.await(maker::isFinishing);
        File vitals = new File(shadowOf(maker).getResultIntent().getStringExtra("pdf_file"));
        assertEquals(1, pages(vitals));
        String text = pageText(vitals, 1);
        assertTrue(text, text.contains("Other Details") && text.contains("Asha Kumar") && text.contains("120 mmHg"));

        // "Generate PDF" after a recording (MainActivity starts it with live_or_fetch): a report already made is
        // offered again, to view or share, from PDFActivity itself
        File report = new File(app.getFilesDir(), "PDF_Report/1532024101500101.pdf");
        java.nio.file.Files.write(report.toPath(), "%PDF-1.4 made earlier".getBytes());
        PDFActivity live = Robolectric.buildActivity(PDFActivity.class, new Intent(app, PDFActivity.class)
                .putExtra("patient_id", "1532024101500101").putExtra("live_or_fetch", true)).setup().get();
        StartSteps.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://" + app.getPackageName() + ".provider/pdf_reports/1532024101500101.pdf",
                view.getData().toString());
        assertTrue(live.isFinishing());
        assertEquals(21, report.length());
    }

    private static List<String> values(com.github.mikephil.charting.data.DataSet<?> set) {
        List<String> values = new ArrayList<>();
        for (com.github.mikephil.charting.data.Entry e : set.getEntries()) {
            values.add(e.getXIndex() + "=" + (int) e.getVal());
        }
        return values;
    }

    @Test
    public void dashboardCountsEcgsPerDayAndPatientsByAgeAndGender() throws Exception {
        Records.ecg(app, "1532024101500101", "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 2, 72, "Normal");
        Records.ecg(app, "1632024101500102", "Vikram Shah", 34, "Male", 6, "2024-03-01 11:00:00", 2, 45,
                "Possible Bradycardia");
        Records.ecg(app, "1932024101500105", "Ravi Iyer", 58, "Male", 12, "2024-03-02 10:00:00", 1, 72, "Normal");
        Records.vitals(app, "1732024101500103", "Asha Kumar", 67, "Female", "2024-03-03 10:00:00");
        new SharedPrefranceManager(app).putEula_Accept("Y");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_dash_board).performClick();
        Intent toDashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(ReportActivty.class.getName(), toDashboard.getComponent().getClassName());
        // the cursors of the day counts are closed: the garbage collector finds none of them left open
        List<Throwable> leaks = new ArrayList<>();
        dalvik.system.CloseGuard.Reporter reporter = dalvik.system.CloseGuard.getReporter();
        dalvik.system.CloseGuard.setReporter((message, site) -> leaks.add(site));
        ReportActivty dashboard = Robolectric.buildActivity(ReportActivty.class, toDashboard).setup().get();
        for (int i = 0; i < 5; i++) {
            System.gc();
            System.runFinalization();
        }
        dalvik.system.CloseGuard.setReporter(reporter);
        for (Throwable site : leaks) {
            for (StackTraceElement e : site.getStackTrace()) {
                assertFalse(site.toString(), e.getMethodName().equals("getECGData"));
            }
        }

        com.github.mikephil.charting.data.BarData ecgs =
                ((com.github.mikephil.charting.charts.BarChart) dashboard.findViewById(R.id.chart)).getData();
        assertEquals(List.of("2024-03-01", "2024-03-02"), ecgs.getXVals());
        assertEquals("Total ECG", ecgs.getDataSets().get(0).getLabel());
        assertEquals(List.of("0=2", "1=1"), values(ecgs.getDataSets().get(0)));
        assertEquals(List.of("0=1", "1=0"), values(ecgs.getDataSets().get(1)));

        com.github.mikephil.charting.data.PieData ages =
                ((com.github.mikephil.charting.charts.PieChart) dashboard.findViewById(R.id.pie_chart)).getData();
        assertEquals(List.of("31 to 40 years", "51 to 60 years", "61 to 70 years"), ages.getXVals());
        assertEquals(List.of("0=25", "1=50", "2=25"), values(ages.getDataSet()));
        com.github.mikephil.charting.data.PieData genders =
                ((com.github.mikephil.charting.charts.PieChart) dashboard.findViewById(R.id.pie_chart1)).getData();
        assertEquals(List.of("Male", "Female"), genders.getXVals());
        assertEquals(List.of("0=50", "1=50"), values(genders.getDataSet()));
    }

    @Test
    public void uploadedReportImageIsShownFromTheList() throws Exception {
        // a report uploaded through the web service arrives by the patient sync as a synced record of lead type 11
        DatabaseManager db = new DatabaseManager(app);
        db.addRow("2032024101500106", "Lata Menon#2032024101500106", 61, "Female", "", "", "", "", "", "", "", "", "",
                "", "", "", "9876501234", "", "", "", "", "", "", "", "", "", "", "", "Dr Test", true);
        db.updatePatientLeadType("2032024101500106", 11, false);
        db.updateRow("2032024101500106", "Lata Menon#2032024101500106", 61, "Female", "", "", "", "sink", "1", "0",
                "", "", "", "", "", "", "", "", "");
        db.ClosingDatabase();
        MainActivity.ReportDir.mkdirs();
        java.awt.image.BufferedImage scan = new java.awt.image.BufferedImage(120, 80,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(scan, "png", new File(MainActivity.ReportDir, "2032024101500106.png"));

        FatchECG records = Robolectric.buildActivity(FatchECG.class).setup().get();
        pick(records.findViewById(R.id.old_patient_list), 0, "View Uploaded Report");
        Intent toViewer = shadowOf(app).getNextStartedActivity();
        assertEquals(new File(MainActivity.ReportDir, "2032024101500106.png").getPath(), toViewer.getStringExtra("file"));
        UploadedDocumnetShowActivity viewer = Robolectric.buildActivity(UploadedDocumnetShowActivity.class, toViewer)
                .setup().get();
        android.graphics.drawable.Drawable shown =
                ((android.widget.ImageView) viewer.findViewById(R.id.img_uploaded_document)).getDrawable();
        assertEquals(120, shown.getIntrinsicWidth());
        assertEquals(80, shown.getIntrinsicHeight());
        viewer.onBackPressed();
        assertEquals(FatchECG.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
