/*
 * Task card message content: title, description, url, a task id written under task_id, and a list
 * of buttons, each Btn carrying a key and a display name.
 */
package com.syrizo.wework.sdk.entity.msg;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class TaskCard implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String description;
    private String url;
    @JsonProperty("task_id")
    private String taskId;
    private List<Btn> btn;

    @Data
    public static class Btn implements Serializable {
        private static final long serialVersionUID = 1L;
        private String key;
        private String name;
    }
}
