/*
 * Caches localized strings fetched from DiagnosticController, keyed by the three request arguments
 * joined into one string, and records each key's last access time in a second map.
 * getLocalizedString answers from the cache and refreshes the time stamp, or falls back to
 * getFromController, which stores any non-null result. A daemon Timer runs CacheFlusher, which
 * drops entries idle longer than STORE_PERIOD from both maps. The flusher holds the cache object's
 * lock, which is the same monitor the synchronized methods use.
 */
package com.selnenia.util;

import com.selnenia.diagnostic.engine.DiagnosticEngine;
import com.selnenia.diagnostic.obj.diagcontroller.DiagnosticController;
import com.selnenia.diagnostic.obj.diagcontroller.DiagnosticControllerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LRUCache caches localized strings obtained from the DiagnosticController.
 * Each entry carries the time of its last access, and a background timer
 * periodically removes entries that have not been accessed within
 * STORE_PERIOD. The whole cache can be flushed with reset().
 *
 */

public class LRUCache
{
	private  HashMap m_cache; 
    private  HashMap m_accesstimes;
    private  DiagnosticController  m_controller;
    private  Timer m_flusher;
    /**
     * 1000 * 60 * 15 = 900000 ms, which is both the idle limit and the flush interval.
     */
    static long STORE_PERIOD = 1000 * 60 * 15; //15 minutes
    
    static class CacheFlusher extends TimerTask
    {
     private final LRUCache cache;	
     CacheFlusher(LRUCache in) 
	 {
	   cache = in;
	 }
     public void run() 
		{
		  synchronized(cache)
		  {
		   Set keySet = cache.m_accesstimes.keySet();
		   DiagnosticEngine.getLog().println( "Number of tokens in cache before flushing - " + cache.m_accesstimes.size() , 97 );
		   Iterator iter = keySet.iterator();
		   while(iter.hasNext() )
		    {
		      String key = (String)iter.next();
		      Long lastAccess = (Long)cache.m_accesstimes.get( key );
		      long delta = System.currentTimeMillis() - lastAccess.longValue();
		      //remove from both hashmaps
		      if( delta > STORE_PERIOD )
		       {
		       	// Removing through the iterator deletes the key from m_accesstimes without the
		       	// ConcurrentModificationException that calling map.remove during the loop would
		       	// cause.
		       	iter.remove();
		       	cache.m_cache.remove( key );		       	
		       	} 
		     }
		   DiagnosticEngine.getLog().println( "Number of tokens in cache after flushing - " + cache.m_accesstimes.size() , 97 );	 
		  }	  
		}
    }
    
	public LRUCache()
	{
	 m_cache = new HashMap();
	 m_accesstimes = new HashMap();
	 m_controller = DiagnosticController.getInstance();
	 // With true the timer thread is a daemon, so it does not keep the JVM alive.
	 m_flusher = new Timer(true );
	 // The first flush runs after 600000 ms and then every 900000 ms.
	 m_flusher.scheduleAtFixedRate( new CacheFlusher( this ), 600000, STORE_PERIOD );
	}
	
	public synchronized void reset()
	{
	  m_cache.clear();
	  m_accesstimes.clear();
	  m_cache = new HashMap();
	  m_accesstimes = new HashMap();
	}	

	public synchronized String getLocalizedString( int tokenGroupId,
					  String tokenGroup,
				      String groupScriptName ) 
				      throws DiagnosticControllerException
	   {
	   	String retval = null;
	   	// For example, 5, "grp" and "s" give the key "5grps".
	   	String key = ""+tokenGroupId+tokenGroup+groupScriptName;
	   	if(m_cache.containsKey( key )) 
	   	{
	   	 m_accesstimes.put( key , new Long( System.currentTimeMillis() ));
	   	 retval = ( String ) m_cache.get(key);
	   	}
	   	else
	   	  retval =  getFromController( tokenGroupId, tokenGroup, groupScriptName);
	   	return retval;  
	   }
	   
    public String getFromController( int tokenGroupId, String tokenGroup, String groupScriptName ) throws DiagnosticControllerException
    {
     String retval =m_controller.getLocalizedString( tokenGroupId, tokenGroup, groupScriptName );
     // Null results are not cached, so each later request for them goes back to the controller.
     if( retval!= null )
      {
       String key = ""+tokenGroupId+tokenGroup+groupScriptName;
       m_cache.put( key, retval );
       m_accesstimes.put( key , new Long( System.currentTimeMillis() ));
      }
     return retval;
    }   
}
