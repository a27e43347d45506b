package com.ralbelio.www.model.request;

/**
 * Options of the car filter. COLORS is indexed by the color code minus one.
 */
public class CarFilterOptions {

	public static final String[][] COLORS = BaseModel.COLOR_NAMES;

}
