/*
 * Gson target for the upload call's answer: a status code and the stored file's path, with
 * toString for logging.
 */
package evtevex.chorecare.models;

// 파일 업로드 응답
public class FileUploadModel {
    private String code;
    private String file_path;

    public String getCode() {
        return code;
    }

    public String getFile_path() {
        return file_path;
    }

    @Override
    public String toString() {
        return "FileUploadModel{code=" + code + ", file_path=" + file_path + "}";
    }
}
