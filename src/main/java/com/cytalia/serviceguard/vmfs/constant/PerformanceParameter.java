/*
 * Holds shared initial capacities for collections of objects and object properties.
 */
package com.cytalia.serviceguard.vmfs.constant;

public final class PerformanceParameter {
    public static final int INITIAL_CAPACITY_OF_OBJECT = 64;
    public static final int INITIAL_CAPACITY_OF_OBJ_PROPERTY = 16;
}
