package com.evvitor.client;

/** Implemented by model parts that can switch to their fitted polygons. */
public interface FittedModelPart {
    void evvitor$useFittedPolygons();
}
