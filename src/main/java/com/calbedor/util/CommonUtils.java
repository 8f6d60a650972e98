/*
 * Reads a text file line by line and prints each line to standard output, prefixed with its
 * number.
 */
package com.calbedor.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CommonUtils {
	
public Context Context;
	
	public static String readFileByLines(String sfileName) {
        File file = new File(sfileName);
        BufferedReader reader = null;
        String tempString =null;
        try {
            System.out.println("以行为单位读取文件内容，一次读一整行：");
            reader = new BufferedReader(new FileReader(file));
            int line = 1;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // 显示行号
                System.out.println("line " + line + ": " + tempString);
                line++;
            }
            reader.close();
            return tempString;
        } catch (IOException e) {
            e.printStackTrace();
            return tempString;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }

}
