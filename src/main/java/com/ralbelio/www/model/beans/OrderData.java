/*
 * One page of orders, each Res holding an appointment's times, type, content and project arrays as
 * strings, plus a numeric status and a ranking, compared by id.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

public class OrderData implements Serializable {

    private static final long serialVersionUID = -998542050481393945L;

    public int page;
    public int count;
    public String limit;
    public List<Res> res;

    public static class Res implements Serializable {

        public String id, title, created_at, uid, mileage, arrival_time, appoint_time;
        /**
         * appointTypeName and projectNames are display texts held next to the raw appoint_type and
         * project values.
         */
        public String vehicle_id, appoint_type,appoint_start_time,appoint_stop_time, appointTypeName, projectNames;
        public String[] appoint_content, project;
        /** 排名 */
        public String ranking;
        /**
         * status is an int, with statusName as its separate text field.
         */
        public int status;
        public String statusName;

        @Override
        public boolean equals(Object o) {
            if (o == null || id == null)
                return false;
            // Orders with the same id are equal, and a null id equals nothing.
            return id.equals(((Res) o).id);
        }
    }

}
