/*
 * Converts between single strings that separate items with "<>" and lists of those items,
 * splitting error text apart or joining items back together.
 */
package com.cytalia.serviceguard.vmfs.utility.general;

import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringManipulation {

	public static ArrayList<String> buildErrorString(ErrorMessage errorType) {
		return new ArrayList<String>(Arrays.asList(errorType.toString().split("<>")));
	}
	
	public static ArrayList<String> buildErrorString(String errorType) {
		return new ArrayList<String>(Arrays.asList(errorType.split("<>")));
	}
	
	/**
	 * Trims each item and appends "<> ", then drops the last space: [" a ", "b"] gives "a<> b<>",
	 * and an empty list gives "".
	 */
	public static String convertToString(List<String> input){
		StringBuilder sb = new StringBuilder();
            for (String item: input) {
            
            sb.append(item.trim());
            sb.append("<> ");
}
            // remove the trailing space
            if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
            return sb.toString();
	}

}
