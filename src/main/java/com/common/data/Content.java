/*
 * Plain holder of one item's id, name, head and body strings.
 */
package com.common.data;

public class Content {

		public String id;
		public String name;
		public String head;
		public String body;
	 
}
