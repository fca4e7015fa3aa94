/*
 * Holds one Wi-Fi fingerprint: a Point position, per-BSSID RSSI readings with optional per-BSSID
 * deviations, an optional device name and an evaluation score. It can be built from Android scan
 * results, parsed from the text that getRssiPart writes, merged with another fingerprint by
 * averaging, and cut down to its strongest BSSIDs. Both maps are Hashtables, so a null key or
 * value throws NullPointerException. getRssis, getDevs and getBssids return the live maps and key
 * set, so Adjuster and APFilter change this object through them.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.ac.vallavo.isilab.localization.Point;

public class Fingerprint extends Point
{

  private Map<String, Float> rssis;
  private Map<String, Float> devs;
  private String device;
  private float evaluation;

  public Fingerprint()
  {
    // The id stays -1 until setId assigns a record id.
    this.id = -1;
    this.rssis = new Hashtable<String, Float>();
    this.devs = new Hashtable<String, Float>();
    this.device = null;
  }

  public Fingerprint(String fingerprint)
  {
    this.id = -1;
    this.rssis = new Hashtable<String, Float>();
    this.devs = new Hashtable<String, Float>();
    this.device = null;
    parseFingerprint(fingerprint);
  }

  public static Fingerprint convertToFingerprint(List<ScanResult> result)
  {
    Fingerprint fingerprint = new Fingerprint();
    if (result.size() > 0)
    {
      for (int i = 0; i < result.size(); i++)
      {
        ScanResult r = (ScanResult) result.get(i);
        // Colons are removed from the BSSID, so "aa:bb:cc" becomes "aabbcc".
        String bssid = r.BSSID.replaceAll(":", "");
        fingerprint.putRssi(bssid, Float.valueOf(r.level));
      }
    }
    return fingerprint;
  }

  /**
   * Entries are separated by ",", each either "bssid=rssi" or "bssid=rssi&dev", e.g.
   * "a=-60&2.5,b=-70", as getRssiPart writes them. An entry without "=" throws
   * ArrayIndexOutOfBoundsException.
   */
  private void parseFingerprint(String fingerprint)
  {
    this.rssis.clear();
    if (!fingerprint.trim().equals(""))
    {
      String[] ws = fingerprint.trim().split(",");
      int j = ws.length;
      for (int i = 0; i < j; i++)
      {
        String w = ws[i];
        if (w.length() != 0)
        {
          String[] pair = w.split("=");
          String bssid = pair[0].trim();
          String value = pair[1].trim();
          String rssi = null;
          String dev = null;
          if (value.contains("&"))
          {
            String[] vs = value.split("&");
            // Only the first two "&" parts are used, and any further part is ignored.
            rssi = vs[0];
            dev = vs[1];
          }
          else
          {
            rssi = value;
          }
          this.rssis.put(bssid, Float.valueOf(Float.parseFloat(rssi)));
          if (dev != null)
          {
            this.devs.put(bssid, Float.valueOf(Float.parseFloat(dev)));
          }
        }
      }
    }
  }

  public Map<String, Float> getRssis()
  {
    return this.rssis;
  }

  public double getAvgRssi()
  {
    double avgRssi = 0.0d;
    for (Float rssi : rssis.values())
    {
      // Readings are summed, then divided by their count: -60, -70, -80 gives -70.
      avgRssi += rssi;
    }
    // An empty map returns 0 rather than dividing by zero.
    return rssis.isEmpty() ? avgRssi : avgRssi / rssis.size();
  }

  public Map<String, Float> getDevs()
  {
    return this.devs;
  }

  public boolean containsBssid(String bssid)
  {
    return this.rssis.containsKey(bssid);
  }

  public boolean overlapBssids(Set<String> bssids)
  {
    // Stops at the first shared BSSID; an empty set gives false.
    boolean overlap = false;
    Iterator<String> i = bssids.iterator();
    while (i.hasNext())
    {
      String bssid = (String) i.next();
      if (containsBssid(bssid))
      {
        overlap = true;
        break;
      }
    }
    return overlap;
  }

  public void removeBssid(String bssid)
  {
    this.rssis.remove(bssid);
    // The deviation is removed too, so devs never keeps a BSSID that rssis no longer has.
    this.devs.remove(bssid);
  }

  public Float getRssi(String bssid)
  {
    return (Float) this.rssis.get(bssid);
  }

  public Float getDev(String bssid)
  {
    return (Float) this.devs.get(bssid);
  }

  public void putRssi(String bssid, Float strength)
  {
    this.rssis.put(bssid, strength);
  }

  public void putDev(String bssid, Float deviation)
  {
    this.devs.put(bssid, deviation);
  }

  public Set<String> getBssids()
  {
    return this.rssis.keySet();
  }

  public String getRssiPart()
  {
    StringBuilder sb = new StringBuilder();
    Iterator<String> ri = this.rssis.keySet().iterator();
    while (ri.hasNext())
    {
      String bssid = (String) ri.next();
      sb.append(bssid);
      sb.append("=");
      double strength = ((Float) this.rssis.get(bssid)).floatValue();
      // A whole number prints without a decimal part, so -60.0 is written as -60 while -60.5 stays
      // as it is; parseFingerprint reads both forms back.
      if (Math.floor(strength) == strength)
      {
        sb.append(Math.round(strength));
      }
      else
      {
        sb.append(strength);
      }
      // A deviation is appended only when one exists, which produces the optional "&dev" part.
      if (this.devs.containsKey(bssid))
      {
        sb.append("&");
        sb.append(this.devs.get(bssid));
      }
      // Commas go only between entries, and the entries come in Hashtable iteration order, not
      // sorted.
      if (ri.hasNext())
      {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  public String getDevice()
  {
    return this.device;
  }

  public void setDevice(String device)
  {
    this.device = device;
  }

  public float getEvaluation()
  {
    return this.evaluation;
  }

  public void setEvaluation(float evaluation)
  {
    this.evaluation = evaluation;
  }

  public Set<String> getStrongBssids(int size)
  {
    List<String> sortedBssids = new ArrayList<String>();
    Iterator<String> i = this.rssis.keySet().iterator();
    while (i.hasNext())
    {
      String b = (String) i.next();
      sortedBssids.add(b);
    }
    // Sorts BSSIDs by RSSI, strongest first.
    Collections.sort(sortedBssids, new Comparator<String>()
    {
      @Override
      public int compare(String arg1, String arg2)
      {
        double rssi1 = ((Float) Fingerprint.this.rssis.get(arg1)).floatValue();
        double rssi2 = ((Float) Fingerprint.this.rssis.get(arg2)).floatValue();
        if (rssi1 > rssi2)
        {
          return -1;
        }
        if (rssi1 < rssi2)
        {
          return 1;
        }
        return 0;
      }
    });
    Set<String> bssids = new HashSet<String>();
    // Takes the first size entries, or all of them if there are fewer. For example, size 2 with
    // readings -50, -60 and -70 gives the BSSIDs of -50 and -60.
    for (int i2 = 0; i2 < size; i2++)
    {
      if (i2 < sortedBssids.size())
      {
        bssids.add(sortedBssids.get(i2));
      }
    }
    return bssids;
  }

  public void mergeFingerprint(Fingerprint f)
  {
    for (String bssid : f.getBssids())
    {
      if (containsBssid(bssid))
      {
        // A BSSID in both takes the mean of the two readings, so -60 and -70 give -65. Others are
        // copied, and devs is left unchanged.
        putRssi(bssid, Float.valueOf((getRssi(bssid).floatValue() + f.getRssi(
            bssid).floatValue()) / 2.0F));
      }
      else
      {
        putRssi(bssid, f.getRssi(bssid));
      }
    }
  }

  public Fingerprint getMergedFingerprint(Fingerprint f)
  {
    // Copies this fingerprint's RSSIs into a new one and merges f into it by the same rule as
    // mergeFingerprint. Neither input changes, and the result carries no position, deviations or
    // device.
    Fingerprint fingerprint = new Fingerprint();
    for (String bssid : getBssids())
    {
      fingerprint.putRssi(bssid, getRssi(bssid));
    }
    for (String bssid : f.getBssids())
    {
      if (fingerprint.containsBssid(bssid))
      {
        fingerprint.putRssi(bssid, Float.valueOf((fingerprint.getRssi(bssid)
            .floatValue() + f.getRssi(bssid).floatValue()) / 2.0F));
      }
      else
      {
        fingerprint.putRssi(bssid, f.getRssi(bssid));
      }
    }
    return fingerprint;
  }

  @Override
  public String toString()
  {
    // The text form is the RSSI part only, which the String constructor can parse back.
    return "" + getRssiPart();
  }

}
