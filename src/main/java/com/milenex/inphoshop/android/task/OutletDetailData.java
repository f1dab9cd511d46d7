/*
 * Mutable holder that carries an outlet and its deal list from the background step to the UI step;
 * either field may be null.
 */
package com.milenex.inphoshop.android.task;

import com.milenex.inphoshop.android.field.model.DealDetail;
import com.milenex.inphoshop.android.field.model.Outlet;

import java.util.ArrayList;

class OutletDetailData {
	Outlet outlet;
	ArrayList<DealDetail> deals;
}
