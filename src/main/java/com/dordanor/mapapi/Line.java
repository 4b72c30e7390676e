package com.dordanor.mapapi;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;

import com.dordanor.util.LonLat;

import java.util.ArrayList;
import java.util.List;

/***
 * Class to be used in a list of lines to
 * be drawn on top of the map (on the same coordinates system
 * as the map), it has a list of geographical coordinates
 * and a Paint.
 */
public class Line {
	
	/**
	 * The list is live: getVertices returns it and setVertices replaces it by reference, so
	 * callers and this Line share one list.
	 */
	private List<LonLat> vertices = new ArrayList<LonLat>();

	/**
	 * Defaults below give a 3-pixel round-capped cyan outline; callers restyle through getPaint,
	 * which returns this same Paint.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Line(){

		paint.setStyle(Style.STROKE);
		paint.setColor(Color.CYAN);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(3);
		
	}

	/***
	 * List of geographical coordinates for
	 * defining a Line
	 * @return
	 */
	public List<LonLat> getVertices() {
		return vertices;
	}

	/***
	 * List of geographical coordinates for
	 * defining a Line
	 * @param vertices
	 */
	public void setVertices(List<LonLat> vertices) {
		this.vertices = vertices;
	}

	/**
	 * Appends to whatever list is current, including one handed in through setVertices.
	 */
	public void addPoint(LonLat point){
		vertices.add(point);
	}

	public Paint getPaint() {
		return paint;
	}




}
