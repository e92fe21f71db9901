/*
 * Static memory figures in bytes. Total RAM is parsed from /proc/meminfo, used memory is PSS
 * summed over the running app processes, and task memory is the current process's PSS. Available
 * memory is the total minus the summed use.
 */
package com.galvarex;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MabSystemInformation 
{
	private static long MemoryAvailable()
	{
		return TotalRamSize() - MemoryUsed(); 
	}
	
	private static long MemoryUsed()
	{
		long used = 0;
		
		MabActivity instance = MabActivity.getInstance();
		if( instance != null )
		{
			final ActivityManager activityManager = (ActivityManager) instance.getSystemService( Activity.ACTIVITY_SERVICE );

			final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			// Keyed by pid, so each pid is queried once and in ascending order.
			final Map<Integer, String> pidMap = new TreeMap<Integer, String>();

			for( ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos )
			{
				pidMap.put( runningAppProcessInfo.pid, runningAppProcessInfo.processName );
			}
			
            Iterator<Integer> iter = pidMap.keySet().iterator();

            while( iter.hasNext() ) 
            {
                int pid = iter.next();

                int[] myMempid = new int[] { pid };

                Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo( myMempid );

                for( Debug.MemoryInfo memoryInfo : memoryInfoArray ) 
                {
                    used += memoryInfo.getTotalPss();
                }                    
            }	
            
            // getTotalPss reports kilobytes, and this converts the sum to bytes. Without an
            // activity the result stays 0.
            used *= 1024;
		}
		
		return used;
	}
	
	private static long TaskMemoryUsed()
	{
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

		Debug.getMemoryInfo( memoryInfo );
		
		return memoryInfo.getTotalPss() * 1024;
	}
	
	private static long TotalRamSize()
	{
		int bytes_per_kb = 1024;
		int mem_total = 0;

		try ( RandomAccessFile reader = new RandomAccessFile( "/proc/meminfo", "r" ) )
		{

			// Only the first line is read, and it is expected to hold MemTotal followed by a
			// kilobyte count. For "MemTotal:  3887412 kB" the digits 3887412 become 3,980,709,888
			// bytes.
			String line = reader.readLine();
			
			MabLog.msg( "Natives::TotalRamSize() - " + line );

			String total = line.replace( "MemTotal:", "" ).replace( "kB", "" ).trim();

			try
			{
				mem_total = Integer.parseInt( total );
			}
			catch( final NumberFormatException exception )
			{
				MabLog.msg( "Natives::TotalRamSize() - error parsing: " + total );
			}
		} 
		catch( final IOException exception )
		{
			exception.printStackTrace();
		}

		// The long cast stops the product from overflowing int. A parse or read failure leaves
		// mem_total at 0, so this returns 0.
		return (long) mem_total * bytes_per_kb;
	}	

}
