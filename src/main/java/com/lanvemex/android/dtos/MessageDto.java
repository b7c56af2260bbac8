package com.lanvemex.android.dtos;

/**
 * One sent message of a campaign. time is when it was sent, in epoch milliseconds; schedule_time is
 * null for a message sent at once, else when it is due, written yyyy-MM-dd HH:mm:ss.
 */
public class MessageDto {

    String request_id_;
    String campaign_name;
    String message;
    String time;
    String schedule_time;

    public MessageDto(String request_id_, String campaign_name, String message, String time, String schedule_time) {
        this.request_id_ = request_id_;
        this.campaign_name = campaign_name;
        this.message = message;
        this.time = time;
        this.schedule_time = schedule_time;
    }

    public String getRequest_id_() {
        return request_id_;
    }

    public String getCampaign_name() {
        return campaign_name;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getSchedule_time() {
        return schedule_time;
    }
}
