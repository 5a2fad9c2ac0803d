/*
 * Fills a full-size canvas with a CostFullListgrid bound to the DSKostenstelle data source, draws
 * it at construction and records itself as the instance that getInstance returns.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.CostFullListgrid;
import com.dalvilor.smarttimeplus.shared.DSKostenstelle;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.widgets.Canvas;

import java.util.Map;

public class CostListView extends Canvas {

	private static CostListView instance = null;
	private Map<String,String> UILang = null;
	private CostFullListgrid cflg;

	/**
	 * Returns null until a view has been constructed; unlike the other views, this getInstance
	 * never creates one.
	 */
	public static CostListView getInstance(){
		return instance;
	}

	public CostListView() {
		instance = this;
		final DataSource costDS = DSKostenstelle.getInstance();

		cflg = new CostFullListgrid(costDS);

		cflg.setHeight100();
		cflg.setWidth100();

		setWidth100();
		setHeight100();

		this.addChild(cflg);

		draw();
	}

}
