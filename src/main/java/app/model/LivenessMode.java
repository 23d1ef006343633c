/*
 * Lists three liveness modes, each with a fixed integer code from 1000 to 1002.
 */
package app.model;

/**
 * @FileName:
 *          app.model.LivenessMode
 * @Function:
 *          Description: 认证方式枚举类
 **/
public enum LivenessMode {

    NORMAL(1000),

    THIRD(1001),

    LAND_VIDEO(1002);

    public Integer code;

    LivenessMode(Integer code) {
        this.code = code;
    }
}
