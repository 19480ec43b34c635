/*
 * Holds the five navigation keys of a push's data map, read once in the constructor; a key absent
 * from the map stays null.
 */
package evtevex.chorecare.models;

import java.util.Map;

// 푸시 데이터
public class AlarmModel {
    private String index;
    private String qa_idx;
    private String order_idx;
    private String order_schedule_idx;
    private String chatting_room_idx;

    public AlarmModel(Map<String, String> pData) {
        index = pData.get("index");
        qa_idx = pData.get("qa_idx");
        order_idx = pData.get("order_idx");
        order_schedule_idx = pData.get("order_schedule_idx");
        chatting_room_idx = pData.get("chatting_room_idx");
    }

    public String getIndex() {
        return index;
    }

    public String getOrder_idx() {
        return order_idx;
    }

    public String getOrder_schedule_idx() {
        return order_schedule_idx;
    }

    /**
     * Used for the push log line, and lists all five fields, including the two that have no
     * getter.
     */
    @Override
    public String toString() {
        return "AlarmModel{index=" + index + ", qa_idx=" + qa_idx + ", order_idx=" + order_idx
                + ", order_schedule_idx=" + order_schedule_idx + ", chatting_room_idx=" + chatting_room_idx + "}";
    }
}
