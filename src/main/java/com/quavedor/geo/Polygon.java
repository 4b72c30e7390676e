/*
 * Builds a polygon from text vertices and tests whether a point lies inside it by counting how
 * many edges a vertical ray from the point crosses.
 */
package com.quavedor.geo;

import com.dordanor.util.LonLat;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    public String id, name;
    
    public List<LonLat> vertices;
    
    public Polygon(String id, String name, String frame) {
        this.id = id;
        this.name = name;
        
        vertices = load_zone(frame);
    }
    
    /**
     * The text is a comma-separated list of "x y" pairs, such as "1 2,3 4". Each piece is split on
     * single spaces, and its first two tokens are parsed.
     */
    private List<LonLat> load_zone(String zone)
    {
        List<LonLat> vertexList = new ArrayList<LonLat>();
        
        String lon_lat[];
        lon_lat = zone.split(",");
        for(int w = 0; w < lon_lat.length; w++)
        {
           String s_lon_lat[] = lon_lat[w].split(" ");
           vertexList.add(new LonLat(Double.parseDouble(s_lon_lat[0]), Double.parseDouble(s_lon_lat[1])));
        }
        
        return vertexList;
    }
    
    public boolean lon_lat_in_polygon(LonLat p)
    {
        boolean inside = false;
        if (vertices.size() >= 3) {

            // Store the last point as starting point
            LonLat oldPoint = new  LonLat(vertices.get(vertices.size() - 1).getX(), vertices.get(vertices.size() - 1).getY());

            for (int i = 0; i < vertices.size(); i++) {
                LonLat newPoint = new LonLat(vertices.get(i).getX(), vertices.get(i).getY());
                LonLat leftPoint;
                LonLat rightPoint;
                if (newPoint.getX() > oldPoint.getX()) {
                    leftPoint = oldPoint;
                    rightPoint = newPoint;
                }
                else {
                    leftPoint = newPoint;
                    rightPoint = oldPoint;
                }

                // The edge must straddle the point's x. The half-open test counts a vertex shared
                // by two edges once. The point must lie below the edge's line, compared by
                // cross-multiplying instead of dividing by the edge's width. Each such crossing
                // flips inside, and fewer than three vertices give false.
                if ((newPoint.getX() < p.getX()) == (p.getX() <= oldPoint.getX())
                  && (p.getY() - leftPoint.getY())*(rightPoint.getX() - leftPoint.getX()) 
                      < (rightPoint.getY() - leftPoint.getY())*(p.getX() - leftPoint.getX()))
                {
                    inside = !inside;
                }

                oldPoint = newPoint;
            }

            return inside;
        }
        else {
            return inside;
        }        
    }
}
