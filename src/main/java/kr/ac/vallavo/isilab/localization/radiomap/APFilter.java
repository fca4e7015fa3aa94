/*
 * Strips from a Fingerprint every BSSID that is not in the set given at construction; an empty
 * filter set leaves the fingerprint unchanged.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class APFilter {
	
	private Set<String> bssids;
	private Set<String> filterBssids;
		
	public APFilter(Set<String> bssids)
	{
		this.filterBssids = bssids;
	}
	
	public void filter(Fingerprint f)
	{
		if(filterBssids.size() > 0) {
			// BSSIDs are copied first because removeBssid changes the key set that is being read.
			bssids = new HashSet<String>();
			for(String str: f.getBssids()) {
				bssids.add(str);
			}
			Iterator<String> i = bssids.iterator();
			
			while(i.hasNext()) {
				String str = i.next();
				if(!filterBssids.contains(str)) {
					f.removeBssid(str);
				}
			}
			return;
		}
		
	}
	
}
