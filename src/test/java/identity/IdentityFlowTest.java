package identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.AuthSdkEntryActivity;
import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.activity.IdcardOcrActivity;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.activity.IdentityDetectActivity;
import com.tencent.authsdk.activity.PhoneVerityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.authui.DialogFactory;
import app.authui.FileUtils;
import app.authui.PermissionHelper;
import app.telemetry.CameraManager2;
import app.telemetry.ConfigLoader;
import app.telemetry.DeviceInfo;
import app.verify.VerifyConfig;
import appcontext.AppContextHolder;
import identity.api.ApiCallback;
import identity.api.IdentityApi;
import standin.IdentityServer;

/**
 * Camera and Bitmap use the two shadows below in every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IdentityFlowTest.CardCamera.class, IdentityFlowTest.TurningBitmap.class})
public class IdentityFlowTest {
    static final String APPID = "app-1", NAME = "张三", ID = "11010519491231002X";
    IdentityServer server;
    // Filled by identityCallback in call order. Tests read it by index across several flows.
    final List<Intent> results = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    /** The camera hands over the picture the test made. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * Static so the shadow Robolectric builds sees what shoot() set last.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once and on the caller's thread. Shutter and raw are
            // never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** Turns the pixels too when a bitmap is made through a quarter-turn matrix. */
    @Implements(Bitmap.class)
    public static class TurningBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
            if (m == null || m.isIdentity()) {
                return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
            }
            float[] v = new float[9];
            m.getValues(v);
            // Only the 2x2 part is read and rounded, so translation and scale are dropped, and
            // entries must be 0 or ±1. A 90° turn gives a=0, b=-1, c=1, d=0.
            int a = Math.round(v[0]), b = Math.round(v[1]), c = Math.round(v[3]), d = Math.round(v[4]);
            // Offsets that move the turned pixels back to 0. With that turn, w=4 and h=3 give
            // minX=-2 and minY=0, so (i, j) lands on (2-j, i).
            int minX = Math.min(0, a * (w - 1)) + Math.min(0, b * (h - 1)), minY = Math.min(0, c * (w - 1)) + Math.min(0, d * (h - 1));
            // A quarter-turn (a == 0) swaps width and height. The result is always ARGB_8888, and
            // filter is ignored.
            Bitmap out = Bitmap.createBitmap(a == 0 ? h : w, a == 0 ? w : h, Bitmap.Config.ARGB_8888);
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    out.setPixel(a * i + b * j - minX, c * i + d * j - minY, src.getPixel(x + i, y + j));
                }
            }
            return out;
        }
    }

    /** A card photo: white, with the text as the server's cell grid in the middle. */
    static byte[] card(String text) throws Exception {
        int n = IdentityServer.GRID, cell = 8, w = 400, h = 260;
        byte[] bytes = text.getBytes("UTF-8");
        // One length byte, then the text bytes, each written high bit first: 3 bytes give 32 bits.
        boolean[] bits = new boolean[(bytes.length + 1) * 8];
        for (int i = 0; i < bits.length; i++) {
            // Only the low 8 bits of the length are drawn, so the text must stay under 256 UTF-8
            // bytes.
            int value = i < 8 ? bytes.length : bytes[i / 8 - 1] & 255;
            bits[i] = (value >> (7 - i % 8) & 1) == 1;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int x0 = (w - n * cell) / 2, y0 = (h - n * cell) / 2, k = 0;
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                boolean border = r == 0 || c == 0 || r == n - 1 || c == n - 1;
                // Of the four cells just inside the corners, only the top-left is black, and none
                // of them holds data.
                boolean corner = (r == 1 || r == n - 2) && (c == 1 || c == n - 2);
                // Cells past the last bit stay white. Bits beyond the grid's (n-2)²-4 data cells
                // are dropped.
                boolean black = border || (corner ? r == 1 && c == 1 : k < bits.length && bits[k]);
                // k counts data cells only, so ring and corner cells use up no bits.
                if (!border && !corner) k++;
                for (int y = 0; y < cell; y++) for (int x = 0; x < cell; x++) image.setRGB(x0 + c * cell + x, y0 + r * cell + y, black ? 0 : 0xffffff);
            }
        }
        // A new TYPE_INT_RGB image is black, so everything outside the grid is painted white here.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) if (y < y0 || y >= y0 + n * cell || x < x0 || x >= x0 + n * cell) image.setRGB(x, y, 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        server = new IdentityServer(APPID, 60000);
        // Process-wide: every later HTTPS connection in this JVM trusts this server until it is
        // changed.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.clientTrust());
        // The camera singleton outlives a test, so it is released before the camera infos are
        // reset.
        CameraManager2.getInstance().release();
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The verify config and the callback are static, so each test starts from defaults and its
        // own results list.
        AppContextHolder.setVerifyConfig(new VerifyConfig.Builder().build());
        AppContextHolder.identityCallback = results::add;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) {
        // A 15 s real-time limit. Each pass runs the main looper, so work posted from background
        // threads is delivered.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    Activity enter(String appid, int mode, String name, String id) {
        AuthConfig config = new AuthConfig();
        config.appid = appid;
        config.token = "token-1";
        config.serverUrl = server.url();
        config.mode = mode;
        config.name = name;
        config.idcard = id;
        return Robolectric.buildActivity(AuthSdkEntryActivity.class,
                new Intent(app, AuthSdkEntryActivity.class).putExtra("auth_config", config)).setup().get();
    }

    static Intent next(Activity activity) {
        // Takes the intent off the queue, so a second call gives the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String started(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    CameraActivity camera(Activity entry) {
        IdcardOcrActivity guide = Robolectric.buildActivity(IdcardOcrActivity.class, next(entry)).setup().get();
        content(guide).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next(guide)).setup().get();
        SurfaceHolder holder = camera.surfaceView.getHolder();
        // The fake holder calls no callbacks itself, so surfaceCreated is sent to each by hand.
        for (SurfaceHolder.Callback cb : shadowOf(camera.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return camera;
    }

    static void shoot(CameraActivity camera, String text) throws Exception {
        // Must be set before the click, because the shutter hands over whatever picture is
        // current.
        CardCamera.picture = card(text);
        camera.shutter.performClick();
        waitFor(() -> camera.cameraState == 0);
    }

    IdcardOcrResultActivity resultPage(IDCardInfo info) {
        Intent intent = new Intent(app, IdcardOcrResultActivity.class);
        if (info != null) intent.putExtra("idcard_info", info);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return Robolectric.buildActivity(IdcardOcrResultActivity.class, intent).setup().get();
    }

    static android.view.View content(Activity activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static <T> T view(Activity activity, String name) {
        // Looks a view up by resource name. The cast is unchecked, so a wrong type fails at the
        // caller.
        return (T) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void eachModeStartsItsPage() {
        assertEquals(IdcardOcrActivity.class.getName(), started(enter(APPID, 0, null, null)));
        assertEquals(IdcardOcrResultActivity.class.getName(), started(enter(APPID, 2, null, null)));
        assertEquals(IdentityDetectActivity.class.getName(), started(enter(APPID, 5, NAME, ID)));
        AppContextHolder.setVerifyConfig(new VerifyConfig.Builder().setEnableSms(true).build());
        assertEquals(PhoneVerityActivity.class.getName(), started(enter(APPID, 0, null, null)));
    }

    @Test
    public void aCaptureOfBothSidesReachesTheResultPageWithTheReadFields() throws Exception {
        CameraActivity camera = camera(enter(APPID, 0, null, null));
        shoot(camera, NAME + "|" + ID + "|北京市东城区");
        assertEquals("人像面识别成功", camera.hintView.getText().toString());
        shoot(camera, "北京市公安局|2010.01.01-2030.01.01");
        Intent result = next(camera);
        IDCardInfo info = result.getParcelableExtra("idcard_info");
        assertEquals("北京市公安局", info.getAuthority());
        IdcardOcrResultActivity page = Robolectric.buildActivity(IdcardOcrResultActivity.class, result).setup().get();
        assertEquals(NAME, ((EditText) view(page, "sdk_activity_idcard_result_name")).getText().toString());
        assertEquals(ID, ((EditText) view(page, "sdk_activity_idcard_result_idcard")).getText().toString());
        List<String> endpoints = new ArrayList<>();
        for (java.util.Map<String, String> r : server.requests) endpoints.add(r.get("endpoint") + r.get("pictype"));
        assertEquals(List.of("ocrinfo0", "ocrinfo1"), endpoints);
    }

    void next(IdcardOcrResultActivity page, int requests) {
        ((android.view.View) view(page, "sdk_activity_idcard_result_btn_next")).performClick();
        // requests is the server's running total for the whole test, not a count for this click.
        // The next activity is peeked, not taken, so started(page) can still read it.
        waitFor(() -> server.requests.size() == requests && (page.page.dialog == null || !page.page.dialog.isShowing())
                && (page.isFinishing() || shadowOf(page).peekNextStartedActivity() != null));
    }

    List<String> endpoints() {
        List<String> endpoints = new ArrayList<>();
        for (java.util.Map<String, String> r : server.requests) endpoints.add(r.get("endpoint"));
        return endpoints;
    }

    @Test
    public void editingAndNextReachTheDetectScreenOrTheCallback() {
        IDCardInfo front = new IDCardInfo.Builder().name(NAME).IDcard(ID).IDcard_address("北京市").authority("北京市公安局").valid_date("2030.01.01").build();
        enter(APPID, 0, null, null);
        IdcardOcrResultActivity page = resultPage(front);
        ((EditText) view(page, "sdk_activity_idcard_result_name")).setText("李四");
        // Editing the name makes the page send an update before the check: two requests.
        next(page, 2);
        assertEquals(List.of("updateidinfo", "checkidinfo"), endpoints());
        assertEquals(IdentityDetectActivity.class.getName(), started(page));
        assertEquals("李四", AppContextHolder.getInfo().name);

        // mode 4 sends no update, so the edit goes straight to the remote check, with no loading left up
        enter(APPID, 4, null, null);
        page = resultPage(front);
        ((EditText) view(page, "sdk_activity_idcard_result_name")).setText("王五");
        // One more request, for the check only, making 3 in total.
        next(page, 3);
        assertEquals(IdentityDetectActivity.class.getName(), started(page));

        // mode 3 answers the caller once the remote check passes
        enter(APPID, 3, null, null);
        page = resultPage(front);
        next(page, 4);
        IDCardInfo sent = results.get(0).getParcelableExtra("extra_idcard_info");
        assertEquals(NAME, sent.getName());
        assertEquals("北京市公安局", sent.getAuthority());
        assertTrue(results.get(0).getBooleanExtra("extra_identity_status", false));

        // the emblem side alone answers the caller at once
        page = resultPage(new IDCardInfo.Builder().authority("北京市公安局").valid_date("2030.01.01").build());
        // No request is sent, so the total stays at 4.
        next(page, 4);
        assertEquals("北京市公安局", ((IDCardInfo) results.get(1).getParcelableExtra("extra_idcard_info")).getAuthority());

        // typed by hand
        Activity entry = enter(APPID, 2, null, null);
        page = Robolectric.buildActivity(IdcardOcrResultActivity.class, next(entry)).setup().get();
        ((EditText) view(page, "sdk_activity_idcard_input_name")).setText(NAME);
        ((EditText) view(page, "sdk_activity_idcard_input_idcard")).setText(ID);
        // The button is enabled once both name and number are typed.
        assertTrue(((android.view.View) view(page, "sdk_activity_idcard_result_btn_next")).isEnabled());
        next(page, 5);
        assertEquals(IdentityDetectActivity.class.getName(), started(page));
    }

    @Test
    public void aFailedUpdateOfAnEditedResultKeepsTheUserOnThePage() {
        AppContextHolder.setVerifyConfig(new VerifyConfig.Builder().setCheckIdentity(false).build());
        // The server knows only APPID, so "other-app" is refused.
        enter("other-app", 0, null, null);
        IdcardOcrResultActivity page = resultPage(new IDCardInfo.Builder().name(NAME).IDcard(ID).build());
        ((EditText) view(page, "sdk_activity_idcard_result_name")).setText("李四");
        ((android.view.View) view(page, "sdk_activity_idcard_result_btn_next")).performClick();
        // A null dialog means the loading dialog was dismissed and cleared, not merely hidden.
        waitFor(() -> server.requests.size() == 1 && page.page.dialog == null);
        assertNull(started(page));
        assertEquals(page.getString(org.fensadex.bdc.R.string.sdk_network_error_tips), ShadowToast.getTextOfLatestToast());
    }

    IdcardOcrResultActivity pageWithoutCardInfo(java.util.function.Function<IdcardOcrResultActivity, idcard.ocr.BaseIdentityPage> presenter) {
        Intent intent = new Intent(app, IdcardOcrResultActivity.class).putExtra("source", "ocr");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        IdcardOcrResultActivity page = Robolectric.buildActivity(IdcardOcrResultActivity.class, intent).setup().get();
        // The page's own presenter is replaced, and its onCreate is called by hand with no saved
        // state.
        page.page = presenter.apply(page);
        page.page.onCreate(null);
        return page;
    }

    @Test
    public void resultPagesWhoseExtrasHoldNoCardInfoMoveOnAtNext() {
        enter(APPID, 0, null, null);
        IdcardOcrResultActivity page = pageWithoutCardInfo(idcard.ocr.OcrResultPresenter::new);
        // No request is made; the caller is answered at once with status true and no card info.
        next(page, 0);
        assertTrue(results.get(0).getBooleanExtra("extra_identity_status", false));
        assertNull(results.get(0).getParcelableExtra("extra_idcard_info"));

        page = pageWithoutCardInfo(idcard.ocr.OcrResultPresenter2::new);
        ((EditText) view(page, "sdk_activity_idcard_result_name")).setText(NAME);
        ((EditText) view(page, "sdk_activity_idcard_result_idcard")).setText(ID);
        next(page, 1);
        assertEquals(IdentityDetectActivity.class.getName(), started(page));

        enter(APPID, 3, null, null);
        page = pageWithoutCardInfo(idcard.ocr.CallbackResultPresenter::new);
        ((EditText) view(page, "sdk_activity_idcard_result_name")).setText(NAME);
        ((EditText) view(page, "sdk_activity_idcard_result_idcard")).setText(ID);
        next(page, 2);
        assertTrue(results.get(1).getBooleanExtra("extra_identity_status", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aMalformedIdShowsTheFormatError() throws Exception {
        Activity entry = enter(APPID, 5, NAME, "110105194912310021");
        // The entry starts nothing and shows the format error as its whole content.
        assertNull(next(entry));
        assertEquals(entry.getString(org.fensadex.bdc.R.string.sdk_id_format_error_tips),
                ((TextView) content(entry)).getText().toString());
        CameraActivity camera = camera(enter(APPID, 0, null, null));
        shoot(camera, NAME + "|110105194912310021");
        assertEquals("身份证号格式错误", camera.hintView.getText().toString());
        assertNull(next(camera));
    }

    @Test
    public void aServerRefusalShowsTheNetworkError() throws Exception {
        CameraActivity camera = camera(enter("other-app", 0, null, null));
        shoot(camera, NAME + "|" + ID);
        assertEquals(camera.getString(org.fensadex.bdc.R.string.sdk_network_error_tips), camera.hintView.getText().toString());
    }

    @Test
    public void identityApiCallsEachReachTheServerAndCallBack() throws Exception {
        enter(APPID, 1, NAME, ID);
        AppContextHolder.getInfo().pickey = "pic-1";
        AppContextHolder.getInfo().phoneNum = "13800138000";
        List<ApiCallback.ErrorResult> answers = new ArrayList<>();
        List<Boolean> passed = new ArrayList<>();
        IdentityApi.ResultCallback cb = (ok, result) -> { passed.add(ok); answers.add(result); };
        IdentityApi api = IdentityApi.getInstance();
        api.getLiveCode(cb);
        api.sendSmsCode("13800138000", cb);
        // The later calls read server.liveCode and the code sent here, so both answers must be in
        // first.
        waitFor(() -> answers.size() == 2);
        java.io.File video = java.io.File.createTempFile("live", ".mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{1, 2, 3});
        api.detectLive(server.liveCode, video.getPath(), cb);
        api.reLiveDetect(server.liveCode, video.getPath(), cb);
        api.confirmSmsCode("13800138000", server.smsCodes.get("13800138000"), cb);
        byte[] photo = card(NAME + "|" + ID + "|北京市");
        api.requestOcr(BitmapFactory.decodeByteArray(photo, 0, photo.length), 0, cb);
        api.compareFace(BitmapFactory.decodeByteArray(photo, 0, photo.length), true, cb);
        api.updateIdInfo(NAME, ID, "北京市", cb);
        api.checkIdInfo(ID, NAME, cb);
        api.appAuth(false, cb);
        api.postUserInfo("1", "info");
        api.postNotify();
        api.confirmSmsCode("13800138000", "wrong", cb);
        // 11 callbacks and 13 requests, because postUserInfo and postNotify reach the server but
        // have no callback.
        waitFor(() -> answers.size() == 11 && server.requests.size() == 13);
        assertEquals(List.of(true, true, true, true, true, true, true, true, true, true, false), passed);
        // Index 5 is the OCR answer only if answers arrive in call order.
        assertEquals(NAME, ((ApiCallback.IdCardData) answers.get(5)).name);
        assertEquals(1004, answers.get(10).code);
        // 13 requests over 12 endpoints, because confirmSmsCode is sent twice.
        assertEquals(12, new java.util.HashSet<>(endpoints()).size());
    }

    static android.view.View dialogContent(android.app.Dialog dialog) {
        return ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void configFetchSetsTheFlowAndWritesTheAgreementTheDialogShows() throws Exception {
        enter(APPID, 0, null, null);
        server.businessFlow = 2;
        // Set before the fetch so the loaded config carries them.
        server.appConfig.put("enableSms", true).put("agreement", "协议正文");
        Object[] got = new Object[2];
        ConfigLoader.getInstance().fetchConfig((ok, project, cooperation, config) -> {
            got[0] = ok;
            got[1] = config;
        });
        waitFor(() -> got[0] != null);
        assertEquals(true, got[0]);
        assertTrue(((VerifyConfig) got[1]).enableSms);
        // The fetched businessFlow becomes the mode.
        assertEquals(2, AppContextHolder.getMode());
        Activity host = Robolectric.buildActivity(IdcardOcrActivity.class).setup().get();
        android.app.Dialog dialog = DialogFactory.showAgreementDialog(host, true);
        assertEquals("协议正文", ((com.tencent.authsdk.widget.a_2) dialogContent(dialog)).message.getText().toString());
    }

    @Test
    public void dialogsShowTheirTextsAndAnswer() {
        Activity host = Robolectric.buildActivity(IdcardOcrActivity.class).setup().get();
        android.app.Dialog alert = DialogFactory.showAlertDialog(host, "提示", "内容", true);
        ((com.tencent.authsdk.widget.a_2) dialogContent(alert)).button.performClick();
        assertFalse(alert.isShowing());
        common.LoadingConfig loading = new common.LoadingConfig();
        loading.loadingText = "加载中";
        android.app.Dialog wait = DialogFactory.showLoadingDialog(host, loading, false);
        assertEquals("加载中", ((com.tencent.authsdk.widget.d) dialogContent(wait)).text.getText().toString());
        List<String> answers = new ArrayList<>();
        common.ConfirmCallback callback = new common.ConfirmCallback() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDisagree() {
                answers.add("disagree");
            }
        };
        callback.title = "授权";
        callback.agreeText = "好";
        android.app.Dialog confirm = DialogFactory.showConfirmDialog(host, callback);
        ((com.tencent.authsdk.widget.f_2) dialogContent(confirm)).agree.performClick();
        android.app.Dialog twoPart = DialogFactory.showTwoPartConfirmDialog(host, callback);
        com.tencent.authsdk.widget.f_2 content = (com.tencent.authsdk.widget.f_2) dialogContent(twoPart);
        assertEquals("授权", content.title.getText().toString());
        assertEquals("好", content.agree.getText().toString());
        content.disagree.performClick();
        assertEquals(List.of("agree", "disagree"), answers);
        // Answering either button closes its dialog.
        assertFalse(confirm.isShowing() || twoPart.isShowing());
    }

    @Test
    public void deviceInfoKeepsItsIdAndChecksPermissionsForTheUserAgent() {
        DeviceInfo info = new DeviceInfo(app);
        String id = info.getAndroidId();
        assertNotNull(id);
        // A second instance gives the same id.
        assertEquals(id, new DeviceInfo(app).getAndroidId());
        PermissionHelper permissions = new PermissionHelper(app);
        assertTrue(permissions.hasMissingPermission(android.Manifest.permission.READ_PHONE_STATE));
        // Without READ_PHONE_STATE, the agent starts with two empty fields.
        assertTrue(info.getUserAgent().startsWith("//"));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        // null, not an empty list, when nothing is missing.
        assertNull(permissions.getMissingPermissions(android.Manifest.permission.READ_PHONE_STATE));
        assertTrue(info.getUserAgent().endsWith("/" + android.os.Build.MODEL + "/" + android.os.Build.VERSION.RELEASE + "/android v1.0"));
    }

    @Test
    public void theManualInputPageReportsItsStatThroughTheProxy() {
        // Routes HTTPS through the server's proxy. The finally clears it so later tests connect
        // directly.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxy.getLocalPort()));
        try {
            Robolectric.buildActivity(IdcardOcrResultActivity.class, next(enter(APPID, 2, null, null))).setup();
            waitFor(() -> !server.stats.isEmpty());
            java.util.Map<String, String> report = server.stats.get(0);
            DeviceInfo device = DeviceInfo.getInstance(app);
            assertEquals(List.of("manuallyocr", "3", APPID, device.getAndroidId(), device.getUserAgent()),
                    List.of(report.get("ei"), report.get("et"), report.get("ai"), report.get("ui"), report.get("user-agent")));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void runWithProgressShowsTheDialogWhileTheTaskRuns() {
        com.tencent.authsdk.activity.ae host = Robolectric.buildActivity(com.tencent.authsdk.activity.ae.class).setup().get();
        boolean[] ran = new boolean[1];
        FileUtils.runWithProgress(host, "请稍候", "保存中", () -> ran[0] = true, new android.os.Handler(Looper.getMainLooper()));
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The task may already have run and closed the dialog, so either state passes.
        assertTrue(progress.isShowing() || ran[0]);
        // Also waits for the host's tasks to empty, so the dialog is closed before it is checked.
        waitFor(() -> ran[0] && host.tasks.isEmpty());
        assertFalse(progress.isShowing());
    }
}
