/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrania.platform.entity.physical;

public class DataModel {
}
