package app.request;

import android.util.Base64;

import java.util.Map;
import java.util.TreeMap;

import p6.QCloudAudioFormat;
import p6.QCloudSourceType;
import request.RequestParams;

/**
 * One-sentence speech recognition of the audio sent with the request.
 */
public class RecognizeRequest extends RequestParams {
    /**
     * Host (and port) of the recognition service; a setting.
     */
    public static String defaultHost = "127.0.0.1:18651";

    public int filterDirty;
    public int filterModal;
    public int filterPunc;
    public int convertNumMode;
    public byte[] data;
    public QCloudAudioFormat voiceFormat = QCloudAudioFormat.QCloudAudioFormatWav;
    public QCloudSourceType sourceType = QCloudSourceType.QCloudSourceTypeData;
    public int sampleRate = 16000;
    /**
     * A TreeMap iterates in key order, so the same fields always come out in the same order.
     */
    public Map<String, Object> payload = new TreeMap<>();

    public RecognizeRequest() {
        action = "SentenceRecognition";
        version = "2019-06-14";
        region = "ap-shanghai";
        service = "asr";
        host = defaultHost;
    }

    public void setFilterDirty(int filterDirty) { this.filterDirty = filterDirty; }

    public void setFilterModal(int filterModal) { this.filterModal = filterModal; }

    public void setFilterPunc(int filterPunc) { this.filterPunc = filterPunc; }

    public void setConvertNumMode(int convertNumMode) { this.convertNumMode = convertNumMode; }

    public void setData(byte[] data) { this.data = data; }

    public void setVoiceFormat(QCloudAudioFormat voiceFormat) { this.voiceFormat = voiceFormat; }

    public void setSourceType(QCloudSourceType sourceType) { this.sourceType = sourceType; }

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }

    @Override
    public Map<String, Object> getPayload() {
        return payload;
    }

    @Override
    public void prepare() {
        // Rebuilt from the fields on every call. A setter used after prepare takes effect only at
        // the next prepare.
        payload.clear();
        payload.put("ProjectId", 0);
        payload.put("SubServiceType", 2);
        // Integer division: 16000 gives "16k_zh", 8000 gives "8k_zh".
        payload.put("EngSerViceType", sampleRate / 1000 + "k_zh");
        payload.put("SourceType", sourceType.type);
        payload.put("VoiceFormat", voiceFormat.format);
        // Built from the inherited timestamp and nonce, which must be set before prepare.
        payload.put("UsrAudioKey", timestamp + "-" + nonce);
        payload.put("FilterDirty", filterDirty);
        payload.put("FilterModal", filterModal);
        payload.put("FilterPunc", filterPunc);
        payload.put("ConvertNumMode", convertNumMode);
        // Without data, Data and DataLen are left out of the payload.
        if (data != null) {
            // NO_WRAP keeps the Base64 on one line. DataLen is the raw byte count, e.g. 48000
            // bytes become 64000 Base64 characters.
            payload.put("Data", Base64.encodeToString(data, Base64.NO_WRAP));
            payload.put("DataLen", data.length);
        }
    }
}
