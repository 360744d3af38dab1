/*
 * Accepts a file only when its name ends in ".xml", matched case-sensitively.
 */
package com.valrenor.settingmanage_privacyapp_lite;

import java.io.File;
import java.io.FilenameFilter;

public class XmlFileFilter implements FilenameFilter {
	 
    public boolean accept(File dir, String name) {
        return name.endsWith(".xml"); 
     } 
}
