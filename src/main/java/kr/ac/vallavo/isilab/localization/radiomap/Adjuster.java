/*
 * Normalises RSSI values per device. A semicolon-separated file maps a device name to a subtracter
 * and a divider, and adjust rewrites each reading of a Fingerprint as (rssi - subtracter) /
 * divider. A device without an entry, or an Adjuster with no map, gets a LinearRelationship built
 * by its no-argument constructor.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Adjuster
{
  // {Key: Device name, Value: Linear relationship}
  private Map<String, LinearRelationship> relationshipMap;

  public Adjuster()
  {
    relationshipMap = null;
  }

  public Adjuster(Map<String, LinearRelationship> adjustmentMap)
  {
    this.relationshipMap = adjustmentMap;
  }

  /**
   * @return the relationshipMap
   */
  public Map<String, LinearRelationship> getRelationshipMap()
  {
    return relationshipMap;
  }

  /**
   * @param relationshipMap
   *          the relationshipMap to set
   */
  public void setRelationshipMap(Map<String, LinearRelationship> relationshipMap)
  {
    this.relationshipMap = relationshipMap;
  }

  public void loadAdjustmentFile(InputStream adjustFileStream)
      throws IOException
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(
        adjustFileStream));
    HashMap<String, LinearRelationship> relationshipMap = new HashMap<String, LinearRelationship>();
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
      {
        break;
      }
      String[] parts = line.split(";");
      // Only lines of the form "name;subtracter;divider" count, and other field counts are skipped
      // silently. A non-numeric value throws NumberFormatException. A later line for the same name
      // replaces the earlier one.
      if (parts.length == 3)
      {
        float subtracter = Float.parseFloat(parts[1]);
        float divider = Float.parseFloat(parts[2]);
        LinearRelationship lr = new LinearRelationship(subtracter, divider);
        relationshipMap.put(parts[0], lr);
      }
    }
    // The new map replaces any previous one wholesale; the two are not merged.
    setRelationshipMap(relationshipMap);
  }

  public void adjust(Fingerprint f)
  {
    LinearRelationship relationship = getLinearRelationship(f.getDevice());
    Map<String, Float> rssis = f.getRssis();
    Iterator<String> i = rssis.keySet().iterator();
    while (i.hasNext())
    {
      String rssi = (String) i.next();
      // Replacing the value of an existing key is not a structural change to the map, so the key
      // iterator stays valid.
      rssis.put(rssi, adjustRssi(relationship, rssis.get(rssi)));
    }
  }

  public void adjustFingerprints(List<Fingerprint> fs)
  {
    for (int i = 0; i < fs.size(); i++)
    {
      Fingerprint f = (Fingerprint) fs.get(i);
      adjust(f);
    }
  }

  private LinearRelationship getLinearRelationship(String name)
  {
    LinearRelationship relationship;
    if (this.relationshipMap == null)
    {
      relationship = new LinearRelationship();
    }
    else
    {
      relationship = (LinearRelationship) this.relationshipMap.get(name);
      if (relationship == null)
      {
        relationship = new LinearRelationship();
      }
    }
    return relationship;
  }

  private float adjustRssi(LinearRelationship relationship, float rssi)
  {
    // For example, with subtracter -10 and divider 2, an rssi of -70 becomes (-70 + 10) / 2 = -30.
    return (rssi - relationship.getSubtracter()) / relationship.getDivider();
  }

}
