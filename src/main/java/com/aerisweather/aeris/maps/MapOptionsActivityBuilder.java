/*
 * Collects map data permissions through chained calls and hands back the finished permissions
 * object. Each with-method forwards to one private AerisPermissionsBuilder and returns this
 * builder, so calls can be chained in any order before build() reads the result.
 */
package com.aerisweather.aeris.maps;

import com.aerisweather.aeris.model.AerisPermissions;
import com.aerisweather.aeris.model.AerisPermissionsBuilder;
import com.aerisweather.aeris.tiles.AerisPointData;
import com.aerisweather.aeris.tiles.AerisPolygonData;

public class MapOptionsActivityBuilder
{
	/**
	 * Holds every choice made so far. build() reads from it, so permissions added after a build()
	 * call only appear in the next one.
	 */
	private final AerisPermissionsBuilder builder = new AerisPermissionsBuilder();
	
	public AerisPermissions build()
	{
		return this.builder.build();
	}
	
	public MapOptionsActivityBuilder withAllPoints()
	{
		// Enables the same six point kinds that withPoints can pick one by one.
		builder.withFires()
			.withLightning()
			.withStormcells()
			.withStormreports()
			.withEarthquakes()
			.withRecords();
		return this;
	}
	
	public MapOptionsActivityBuilder withAllPolygons()
	{
		builder.withAdvisories();
		return this;
	}
	
	public MapOptionsActivityBuilder withAllTiles()
	{
		builder.withInteractive(true, true, true, true, true);
		return this;
	}
	
	public MapOptionsActivityBuilder withPoints(AerisPointData... types)
	{
		for (AerisPointData type : types)
		{
			// Point types without a case here, such as AIR_QUALITY, fall to the default branch and
			// add nothing.
			switch (type)
			{
				case LIGHTNING_STRIKES:
					builder.withLightning();
					break;
				case STORM_CELLS:
					builder.withStormcells();
					break;
				case STORM_REPORTS:
					builder.withStormreports();
					break;
				case EARTHQUAKES:
					builder.withEarthquakes();
					break;
				case FIRE:
					builder.withFires();
					break;
                case RECORDS:
                	builder.withRecords();
                    break;
                default:
                	break;	
			}
		}
		return this;
	}
	
	public MapOptionsActivityBuilder withPolygons(AerisPolygonData... types)
	{
		for (AerisPolygonData type : types)
		{
			// Only WARNINGS maps to a permission. Any other polygon type is ignored.
			if (type == AerisPolygonData.WARNINGS)
			{
				builder.withAdvisories();
			}
		}
		return this;
	}
	
	public MapOptionsActivityBuilder withTiles(boolean advanced, boolean waypoints, boolean radar, boolean lulz)
	{
		// The fourth flag is always true here. The other four come from the caller in the order
		// they are given.
		builder.withInteractive(advanced, waypoints, radar, true, lulz);
		return this;
	}
}
