// Stand-in for the liveness engine's session verifier (vendor native SDK with libfacial_action, served
// by no registry). It reads its thresholds from the model (model.json in the unpacked model zip),
// runs the action session the config lists, and decides every frame from the frame itself: a face is
// the bright region of the luma plane; eyes, mouth and head pose come from that region. The package
// is the Base64 of a JSON holding the images it was given.
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SessionVerifier {
    private static final int RUNNING = 1, SUCCESS = 2, FAILED = 3, TIMEOUT = 4;

    private int faceLuma;
    private double minFaceArea, eyeDark, mouthDark, poseOffset;
    private int noFaceFrames;
    private String sdcardPath;
    private final List<Integer> actions = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();
    private int minPass, maxFail, timeoutMs;
    private int index, passes, fails, noFace, sessionState = RUNNING;
    private long actionStart = -1;
    private boolean seenLeft, seenRight;
    private float roiX = -1, roiY = -1, roiW = -1, roiH = -1;
    private final ImageList actionImages = new ImageList();
    private final LinkedList<byte[]> faceFrames = new LinkedList<>();
    private int lastWidth, lastHeight;

    public int init(String configJson) {
        try {
            JSONObject config = new JSONObject(configJson);
            JSONObject verifier = config.getJSONObject("facial_action_verifier");
            File modelFile = new File(verifier.getString("model_path"), "model.json");
            JSONObject model = new JSONObject(new String(Files.readAllBytes(modelFile.toPath()), StandardCharsets.UTF_8));
            faceLuma = model.getInt("face_luma");
            minFaceArea = model.getDouble("min_face_area");
            eyeDark = model.getDouble("eye_dark");
            mouthDark = model.getDouble("mouth_dark");
            poseOffset = model.getDouble("pose_offset");
            noFaceFrames = model.getInt("no_face_frames");
            sdcardPath = config.optString("sdcard_path", "");

            JSONObject generator = config.getJSONObject("action_generator");
            JSONArray list = generator.has("action_list") ? generator.getJSONArray("action_list")
                    : generator.getJSONArray("candidate_action_list");
            int total = generator.getInt("total_actions");
            for (int i = 0; i < list.length() && actions.size() < total; i++) {
                actions.add(list.getInt(i));
                results.add(0);
            }
            JSONObject validator = config.getJSONObject("session_validator");
            minPass = validator.getInt("min_pass");
            maxFail = validator.getInt("max_fail");
            timeoutMs = validator.getInt("timeout_ms");
            return actions.isEmpty() ? -2 : 0;
        } catch (JSONException | IOException e) {
            return -1;
        }
    }

    public void setFaceRect(float x, float y, float width, float height) {
        roiX = x;
        roiY = y;
        roiW = width;
        roiH = height;
    }

    public void destroy() {
        faceFrames.clear();
    }

    public synchronized String analyzeFrame(byte[] data, ImageForVerifyConf conf, int frameIndex, long timestamp,
                                            int quality, int flag) {
        int w = conf.getWidth(), h = conf.getHeight();
        int x0 = 0, y0 = 0, x1 = w, y1 = h;
        if (roiW > 0 && roiH > 0) {
            x0 = Math.max(0, (int) roiX);
            y0 = Math.max(0, (int) roiY);
            x1 = Math.min(w, (int) (roiX + roiW));
            y1 = Math.min(h, (int) (roiY + roiH));
        }
        long count = 0;
        int minX = w, maxX = -1, minY = h, maxY = -1;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((data[y * w + x] & 0xff) > faceLuma) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        boolean face = count >= minFaceArea * (x1 - x0) * (y1 - y0);
        double fw = maxX - minX, fh = maxY - minY;
        double cx = (minX + maxX) / 2.0, cy = (minY + maxY) / 2.0;
        boolean eyesOpen = face && darkShare(data, w, minX + 0.15 * fw, minY + 0.2 * fh, maxX - 0.15 * fw, minY + 0.45 * fh) > eyeDark;
        boolean mouthOpen = face && darkShare(data, w, minX + 0.3 * fw, minY + 0.6 * fh, maxX - 0.3 * fw, minY + 0.9 * fh) > mouthDark;
        double dx = face ? (cx - w / 2.0) / w : 0, dy = face ? (cy - h / 2.0) / h : 0;

        boolean changed = false;
        JSONArray errors = new JSONArray();
        if (sessionState == RUNNING) {
            if (actionStart < 0) {
                actionStart = timestamp;
            }
            int action = actions.get(index);
            if (face) {
                noFace = 0;
                faceFrames.add(data.clone());
                if (faceFrames.size() > 5) {
                    faceFrames.removeFirst();
                }
                lastWidth = w;
                lastHeight = h;
                seenLeft |= dx < -poseOffset;
                seenRight |= dx > poseOffset;
            } else {
                noFace++;
                errors.put(1);
            }
            if (timestamp - actionStart > timeoutMs) {
                results.set(index, 2);
                sessionState = TIMEOUT;
            } else if (face && seen(action, eyesOpen, mouthOpen, dx, dy)) {
                results.set(index, 1);
                passes++;
                actionImages.add(data.clone(), w, h);
                changed = next(timestamp);
            } else if (noFace >= noFaceFrames) {
                results.set(index, 2);
                fails++;
                changed = fails > maxFail ? end(FAILED) : next(timestamp);
            }
        }

        try {
            JSONObject out = new JSONObject();
            out.put("rtn", 0);
            out.put("sessionState", sessionState);
            out.put("isActionChanged", changed);
            out.put("currentActionIndex", index);
            out.put("remainTimeoutMilliSecond", Math.max(0, timeoutMs - (timestamp - actionStart)));
            JSONObject eyes = new JSONObject();
            eyes.put("leftEye", point(face, minX + 0.3 * fw, minY + 0.33 * fh));
            eyes.put("rightEye", point(face, maxX - 0.3 * fw, minY + 0.33 * fh));
            out.put("eyePosition", eyes);
            out.put("mouthPosition", point(face, cx, minY + 0.75 * fh));
            out.put("chinPosition", point(face, cx, maxY));
            out.put("errorCodeOfInAction", errors);
            JSONArray types = new JSONArray();
            JSONArray states = new JSONArray();
            for (int i = 0; i < actions.size(); i++) {
                types.put(actions.get(i));
                states.put(new JSONObject().put("state", results.get(i)));
            }
            out.put("actionTypes", types);
            out.put("actionResults", states);
            return out.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private boolean seen(int action, boolean eyesOpen, boolean mouthOpen, double dx, double dy) {
        switch (action) {
            case 1: return mouthOpen;
            case 3: return !eyesOpen;
            case 51: return dx < -poseOffset;
            case 52: return dx > poseOffset;
            case 53: return dy < -poseOffset;
            case 54: return dy > poseOffset;
            case 60: return seenLeft && seenRight;
            default: return Math.abs(dx) <= poseOffset && Math.abs(dy) <= poseOffset;
        }
    }

    private boolean next(long timestamp) {
        if (index + 1 >= actions.size()) {
            return end(passes >= minPass ? SUCCESS : FAILED);
        }
        index++;
        actionStart = timestamp;
        noFace = 0;
        seenLeft = seenRight = false;
        return true;
    }

    private boolean end(int state) {
        sessionState = state;
        return false;
    }

    private double darkShare(byte[] data, int w, double left, double top, double right, double bottom) {
        int dark = 0, all = 0;
        for (int y = (int) top; y < (int) bottom; y++) {
            for (int x = (int) left; x < (int) right; x++) {
                all++;
                if ((data[y * w + x] & 0xff) <= faceLuma) {
                    dark++;
                }
            }
        }
        return all == 0 ? 0 : (double) dark / all;
    }

    private static JSONObject point(boolean face, double x, double y) throws JSONException {
        return new JSONObject().put("x", face ? x : 0).put("y", face ? y : 0);
    }

    public synchronized ImageList getActionImages() {
        return actionImages;
    }

    public synchronized ImageList getFanpaiImages(int count) {
        ImageList list = new ImageList();
        for (int i = Math.max(0, faceFrames.size() - count); i < faceFrames.size(); i++) {
            list.add(faceFrames.get(i), lastWidth, lastHeight);
        }
        return list;
    }

    public String buildPackage(String sessionId, String extra, String actionJson, String fanpaiJson, int version) {
        try {
            JSONObject pkg = new JSONObject();
            pkg.put("session_id", sessionId);
            pkg.put("extra", extra);
            pkg.put("action", new JSONObject(actionJson));
            pkg.put("fanpai", new JSONObject(fanpaiJson));
            pkg.put("version", version);
            return Base64.encodeToString(pkg.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveBytes(byte[] data, String dir, String name) {
        write(data, dir, name);
    }

    public void saveFrame(byte[] data, ImageForVerifyConf conf, int frameIndex, long timestamp, String path, String suffix) {
        write(data, path, frameIndex + "_" + timestamp + "_" + suffix + "_" + conf.getWidth() + "x" + conf.getHeight() + ".nv21");
    }

    public void saveImage(byte[] data, int frameIndex, long timestamp, String path, String suffix, String kind) {
        write(data, path, frameIndex + "_" + timestamp + "_" + suffix + "." + kind);
    }

    private void write(byte[] data, String dir, String name) {
        File folder = new File(sdcardPath, dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
