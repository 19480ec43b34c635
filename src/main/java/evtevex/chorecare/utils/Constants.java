package evtevex.chorecare.utils;

public class Constants {
    // 앱 서버 (여기서는 stubs/ 의 대역 서버, 이 기기의 localhost)
    public static final String MAIN_URL = "http://localhost:8080";

    // 푸시 수신 시 화면 이동 브로드캐스트
    public static final String PUSH_MOVE = "evtevex.chorecare.PUSH_MOVE";

    // Prefs 키
    public static final String MEMBER_IDX = "member_idx";
    public static final String MEMBER_TYPE = "member_type";
    public static final String MEMBER_NAME = "member_name";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String MEMBER_LAT = "member_lat";
    public static final String MEMBER_LNG = "member_lng";

    // 요청 코드
    public static final int WEB_VIEW = 1001;
}
