/*
 * Gson reads the system_action object into Action; when it is absent, action stays null, which
 * SystemActionHelper treats as nothing to show.
 */
package com.torvono.earlylearningacademy.systemAction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of the optional system action in the init payload.
 */
public class SystemActionDTO {
    @SerializedName("system_action")
    public Action action;

    public class Action {
        /** "restrictive" stops start-up; "informative" is shown once in the app. */
        public String type;
        /**
         * For a restrictive action, only the first entry is displayed.
         */
        public List<SystemActionMessageDTO> messages;

        public class SystemActionMessageDTO {
            public String title;
            public String message;
        }
    }
}
