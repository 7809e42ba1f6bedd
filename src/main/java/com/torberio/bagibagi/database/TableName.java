/*
 * Names the five local tables that DatabaseOps maps to table names and column lists.
 */
package com.torberio.bagibagi.database;

public enum TableName {
	
	analytic_log,
	log_ads,
	missions,
	activities,
    treasure
	
}
