/*
 * Draws each stored route line as a connected path of its vertices, placed by their tile offset
 * from the map's center tile plus the canvas position. Lines come either ready-made or built from
 * a geometry's vertex list, and no map rotation is applied to them.
 */
package com.dordanor.mapapi;

import android.graphics.Canvas;
import android.graphics.Path;

import com.dordanor.util.LonLat;
import com.dordanor.util.MapGeometry;
import com.dordanor.util.Vector;

import java.util.ArrayList;
import java.util.List;

// implementación del dibujado de las lineas de rutas
public class RouteView implements MapPaint{

	private List<Line> lines = new ArrayList<Line>(); 
	private MapCanvasView mapView;

	private int level = 0;

	/**
	 * Reused for every line and reset after each draw so vertices do not carry over.
	 */
	private Path path = new Path();
	
	
	public RouteView(MapCanvasView mapView) {
		super();
		this.mapView = mapView;
	}	
	
	public void addLine(Line line) 
	{
			lines.add(line);			
	}
	
	public void add(MapGeometry mg)
	{
		Line line = new Line();
		for(LonLat ll: mg.getVertices())
		{
			line.addPoint(ll);
		}	
		lines.add(line);			
	}
	
	public void clearLines()
	{
		lines.clear();
	}

	@Override
	public void onDraw(Canvas canvas, float rotation) {
		for (int w = 0; w < lines.size(); w++)
		{
			Line line = lines.get(w);
			// Lines with fewer than two vertices are skipped, since they cannot form a segment.
			if (line != null && line.getVertices().size() > 1) {

				for(int z = 0; z < line.getVertices().size() ; z++)
				{
					Vector xy = mapView.getTileXY(line.getVertices().get(z)).sub(mapView.getCenterTile());

					float x = (float)(mapView.getCanvasPos().getX() + xy.getX());
					float y = (float)(mapView.getCanvasPos().getY() + xy.getY());	

					if (z == 0)
						path.moveTo(x, y);
					else
						path.lineTo(x, y);
				}

				canvas.drawPath(path, line.getPaint());
				path.reset();
			}
		}
	}

	@Override
	public int getLayerLevel() {
		return this.level;
	}

	@Override
	public void setLayerLevel(int level) {
		this.level = level;		
	}


}
