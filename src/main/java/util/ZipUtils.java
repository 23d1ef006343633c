package util;

import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * 压缩文件（带密码）
 */
public class ZipUtils {

    /**
     * @param srcFile   源文件
     * @param zipFile   压缩后的文件
     * @param deleteSrc 压缩后删除源文件
     * @param password  压缩密码，空时不加密
     * @return 压缩文件路径，失败返回空字符串
     */
    public static String zip(String srcFile, String zipFile, boolean deleteSrc, String password) {
        File src = new File(srcFile);
        if (!src.isFile()) {
            return "";
        }
        File target = new File(zipFile);
        // Removed first, since opening an existing archive would add to it.
        target.delete();//覆盖旧文件
        ZipParameters parameters = new ZipParameters();
        // A null or empty password gives a plain archive; otherwise AES-256 is used.
        boolean encrypt = !TextUtils.isEmpty(password);
        if (encrypt) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }
        try (ZipFile zip = encrypt ? new ZipFile(target, password.toCharArray()) : new ZipFile(target)) {
            zip.addFile(src, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (deleteSrc) {
            // The source is deleted only after the archive has been written.
            src.delete();
        }
        return target.getAbsolutePath();
    }
}
