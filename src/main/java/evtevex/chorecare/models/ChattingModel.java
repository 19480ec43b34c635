/*
 * Gson target for the answers to both chat calls: a status code and the room's messages, each
 * shown in the list through its toString.
 */
package evtevex.chorecare.models;

import java.util.List;

// 채팅 목록 / 전송 응답
public class ChattingModel {
    private String code;
    private List<Chatting> list;

    public String getCode() {
        return code;
    }

    public List<Chatting> getList() {
        return list;
    }

    public static class Chatting {
        private String member_name;
        private String message;

        // 채팅 목록에 보이는 한 줄
        @Override
        public String toString() {
            return member_name + ": " + message;
        }
    }
}
