package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;

public class FaceWillResResult {
    public String code;
    public String msg;
    public String willType;
    public WbFaceWillContent[] willContentList;

    /**
     * Leaves out willContentList, so a logged result shows only code, msg and willType.
     */
    @Override
    public String toString() {
        return "FaceWillResResult{code='" + code + "', msg='" + msg + "', willType='" + willType + "'}";
    }
}
