/*
 * Holds a per-page list of scripted actions, either parsed from a JSON config or built from HTML
 * elements grouped by page, and carries it across processes as a Parcelable. parseJson reads the
 * "actions" array of the first JSON object; each entry's "pg" becomes an Actions page number and
 * each item in its "pgActions" becomes an Action. fhisConfigFromActions writes the same "pg",
 * "pgActions", "action" and "placeholder" keys, so its output can be fed back to parseJson. The
 * write order in each writeToParcel must match the read order in the matching Parcel constructor.
 */
package com.sollevel.auth.fhis2;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.Logger2;
import app.device.StringUtils;

import com.sollevel.auth.fhis2.html.HtmlElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FHISConfig implements Parcelable {

    /**
     * One entry per page object, kept in the order the pages appear in the JSON array.
     */
    public List<Actions> allActions = new LinkedList<>();
    public long blobId;
    /**
     * Re-serialized text of the "actions" array only, not of the whole input.
     */
    public String actionsJson;
    public ConfigSource source;

    /**
     * The ordinal of each constant is what goes into the Parcel, so reordering constants changes
     * how parcelled values are read back.
     */
    public enum ConfigSource {
        ID,
        SSID,
        PRP
    }

    /**
     * Only the first element of the top-level array is read; an empty array gives a config with no
     * actions and a null actionsJson. Example:
     * [{"actions":[{"pg":1,"pgActions":[{"action":"a"}]}]}] yields one Actions with pageNumber 1
     * holding one Action with action "a", placeholder "" and completionAction false.
     */
    public static FHISConfig parseJson(long blobId, String json, ConfigSource source) {
        FHISConfig cfg = new FHISConfig();
        cfg.blobId = blobId;
        cfg.source = source;

        try {
            // Malformed text throws JSONException here and ends in the catch block below.
            JSONArray inputJson = new JSONArray(json);

            if (inputJson.length() > 0) {
                JSONObject configObj = inputJson.getJSONObject(0);
                // getJSONArray throws when "actions" is absent or not an array, which also sends
                // control to the catch block.
                JSONArray actionPagesArr = configObj.getJSONArray("actions");

                if (actionPagesArr != null) {
                    cfg.actionsJson = actionPagesArr.toString();

                    for (int i = 0; i < actionPagesArr.length(); i++) {
                        JSONObject pageObj = actionPagesArr.getJSONObject(i);
                        if (pageObj != null) {
                            Actions actions = new Actions();
                            // optInt gives 0 when "pg" is absent.
                            actions.pageNumber = pageObj.optInt("pg");

                            JSONArray actionsArr = pageObj.getJSONArray("pgActions");
                            for (int j = 0; j < actionsArr.length(); j++) {
                                JSONObject actionObj = actionsArr.getJSONObject(j);

                                Action action = new Action();
                                // A missing "action" key throws, and the catch then drops every
                                // page parsed before it as well.
                                action.action = actionObj.getString("action");
                                // optString returns an empty string when "placeholder" is absent.
                                action.placeholder = actionObj.optString("placeholder");
                                action.completionAction = actionObj.optBoolean("completion", false);

                                actions.actionList.add(action);
                            }
                            cfg.allActions.add(actions);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // blobId, source and any actionsJson already assigned keep their values; only the
            // action list is emptied.
            Logger2.e("SMC.FHISConfig", e.getMessage());
            cfg.allActions.clear(); //Force an invalid config on exception
        }

        return cfg;
    }

    /**
     * Builds one page object per map entry, in the map's iteration order; a null or empty map
     * gives "[]". No "completion" key is written, so parsing this output gives completionAction
     * false for every action.
     */
    public static String fhisConfigFromActions(Map<Integer, List<HtmlElement>> allActions) throws JSONException {
        JSONArray actionsJsonArr = new JSONArray();

        JSONArray pageActionsArr;
        if (allActions != null && allActions.size() > 0) {
            for (Map.Entry<Integer, List<HtmlElement>> entry : allActions.entrySet()) {
                for (HtmlElement element : entry.getValue()) {
                    // Writes the map key into each element, changing the caller's HtmlElement
                    // objects before any JSON is built.
                    element.pageNumber = entry.getKey();
                }
            }

            for (Map.Entry<Integer, List<HtmlElement>> entry : allActions.entrySet()) {
                JSONObject pageObj = new JSONObject();
                pageActionsArr = new JSONArray();
                pageObj.put("pg", entry.getKey());
                List<HtmlElement> pageActions = entry.getValue();
                for (int i = 0; i < pageActions.size(); i++) {
                    HtmlElement element = pageActions.get(i);
                    JSONObject actionObj = new JSONObject();
                    actionObj.put("action", element.clickerJs);
                    // Placeholder is left out when null or empty, which parseJson reads back as an
                    // empty string.
                    if (!StringUtils.isNullOrEmpty(element.placeHolderType)) {
                        actionObj.put("placeholder", element.placeHolderType);
                    }
                    pageActionsArr.put(actionObj);
                }

                pageObj.put("pgActions", pageActionsArr);
                actionsJsonArr.put(pageObj);
            }
        }

        return actionsJsonArr.toString();
    }

    // Deep copy
    @Override
    public FHISConfig clone() {
        // Action fields are Strings and a boolean, so copying each Action gives the clone lists
        // that share no mutable objects with this config.
        FHISConfig cloned = new FHISConfig();
        cloned.blobId = this.blobId;
        cloned.actionsJson = this.actionsJson;
        for (Actions action : allActions) {
            cloned.allActions.add(action.clone());
        }
        cloned.source = this.source;

        return cloned;
    }

    @Override
    public String toString() {
        return "FHISConfig{" +
                "allActions=" + allActions +
                ", source=" + source +
                ", blobId=" + blobId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order is list, blobId, actionsJson, source; the Parcel constructor reads in
        // exactly this order.
        dest.writeTypedList(this.allActions);
        dest.writeLong(this.blobId);
        dest.writeString(this.actionsJson);
        // -1 stands for a null source.
        dest.writeInt(this.source == null ? -1 : this.source.ordinal());
    }

    protected FHISConfig(Parcel in) {
        // The list is rebuilt as an ArrayList, not the LinkedList a new instance starts with.
        this.allActions = in.createTypedArrayList(Actions.CREATOR);
        this.blobId = in.readLong();
        this.actionsJson = in.readString();
        int tmpSource = in.readInt();
        // The stored ordinal indexes values(), so a value outside the enum's range throws here.
        this.source = tmpSource == -1 ? null : ConfigSource.values()[tmpSource];
    }

    public static final Creator<FHISConfig> CREATOR = new Creator<FHISConfig>() {
        @Override
        public FHISConfig createFromParcel(Parcel source) {
            return new FHISConfig(source);
        }

        @Override
        public FHISConfig[] newArray(int size) {
            return new FHISConfig[size];
        }
    };

    public FHISConfig() {
    }

    public static class Actions implements Parcelable {
        public List<Action> actionList = new LinkedList<>();
        public boolean isActionExecuted;
        /**
         * Matches the "pg" value of the page this list came from; 0 when "pg" was absent.
         */
        public int pageNumber;      //Page number these actions belong to

        // Deep copy
        @Override
        protected Actions clone() {
            Actions cloned = new Actions();
            cloned.pageNumber = this.pageNumber;
            for (Action action : this.actionList) {
                cloned.actionList.add(action.clone());
            }
            return cloned;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Actions{" +
                    "actionList=" + actionList +
                    ", isActionExecuted=" + isActionExecuted +
                    ", pageNumber=" + pageNumber +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each Action is written as a generic value and read back with Action's class loader
            // in the Parcel constructor.
            dest.writeList(this.actionList);
            dest.writeByte(this.isActionExecuted ? (byte) 1 : (byte) 0);
            dest.writeInt(this.pageNumber);
        }

        protected Actions(Parcel in) {
            this.actionList = new ArrayList<>();
            in.readList(this.actionList, Action.class.getClassLoader());
            // One byte stores the flag: 1 for true, 0 for false.
            this.isActionExecuted = in.readByte() != 0;
            this.pageNumber = in.readInt();
        }

        public static final Creator<Actions> CREATOR = new Creator<Actions>() {
            @Override
            public Actions createFromParcel(Parcel source) {
                return new Actions(source);
            }

            @Override
            public Actions[] newArray(int size) {
                return new Actions[size];
            }
        };

        public Actions() {
        }
    }

    public static class Action implements Parcelable {
        /**
         * Action script to execute, read from the "action" key of the config.
         */
        public String action;
        /**
         * Placeholder type of the data used by this action, read from the "placeholder" key; may be empty.
         */
        public String placeholder;
        /**
         * Completion flag of this action, read from the "completion" key of the config.
         */
        public boolean completionAction = false;

        // Deep copy
        @Override
        protected Action clone() {
            Action cloned = new Action();
            cloned.action = this.action;
            cloned.placeholder = this.placeholder;
            cloned.completionAction = this.completionAction;
            return cloned;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "action=\"" + action + "\"" +
                    ", placeholder=\"" + placeholder + "\"" +
                    ", completionAction=" + completionAction +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are read back in this same order: action, placeholder, completion flag.
            dest.writeString(this.action);
            dest.writeString(this.placeholder);
            dest.writeByte(this.completionAction ? (byte) 1 : (byte) 0);
        }

        protected Action(Parcel in) {
            this.action = in.readString();
            this.placeholder = in.readString();
            this.completionAction = in.readByte() != 0;
        }

        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel source) {
                return new Action(source);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        public Action() {
        }
    }
}
