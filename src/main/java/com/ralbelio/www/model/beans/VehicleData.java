/*
 * One page of vehicle results, with page, count and limit beside the list of Res entries; the
 * outer class and Res are both Serializable.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

public class VehicleData implements Serializable {

	public int page;
	public List<Res> res;
	public String count;
	public String limit;

	public static class Res implements Serializable {

		/**
		 * Builds an entry with only id and vehicle_name set; the brand fields and img stay null.
		 */
		public Res(String id, String vehicleName) {
			this.id = id;
			this.vehicle_name = vehicleName;
		}

		public String id;
		public String brand_id;
		public String brand_name;
		public String vehicle_name;
		public String img;

		// 只要 id 相同就认为相同
		@Override
		public boolean equals(Object o) {
			return o != null && id != null && id.equals(((Res) o).id);
		}

		private static final long serialVersionUID = -6905740921226247719L;

	}

	private static final long serialVersionUID = -6939219739604667796L;

}
