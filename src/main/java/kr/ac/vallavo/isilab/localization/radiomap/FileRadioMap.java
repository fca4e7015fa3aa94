/*
 * Serves fingerprints from a binary radio map file, using text side files read by loadData. These
 * are an AP list mapping BSSID strings to integer ids, an index mapping each id to the byte
 * offsets of fingerprint records, and a device adjustment table. loadData must run before either
 * query. A query looks up offsets through the two tables, seeks to each offset in the binary file,
 * decodes the record and keeps it in a FingerprintCache keyed by offset. A record is returned once
 * per query even when several requested APs list it. getInstance lazily creates and returns one
 * shared instance.
 */
package kr.ac.vallavo.isilab.localization.radiomap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileRadioMap implements RadioMap
{
  private static FileRadioMap instance = null;
  private FingerprintCache cache;
  private File fingerprintsFile = null;
  private File radiomapIndexFile = null;
  private File aplistFile = null;
  private File adjustmentFile = null;
  private Map<String, Integer> apTable;
  private Map<Integer, String> apTableReverse;
  private Map<Integer, ArrayList<Integer>> fingerprintIndex;
  private Map<String, LinearRelationship> adjustmentTable;

  public static FileRadioMap getInstance()
  {
    if (instance == null)
    {
      instance = new FileRadioMap();
    }
    return instance;
  }

  public void loadData(File radiomap, File radiomapIndex, File aplist,
      File adjustment) throws IOException
  {
    // A fresh cache drops records read from earlier files, because an offset only has meaning
    // within one file.
    cache = new FingerprintCache();
    fingerprintsFile = radiomap;
    radiomapIndexFile = radiomapIndex;
    aplistFile = aplist;
    adjustmentFile = adjustment;

    // Each loader reads its file fully. An IOException from one loader leaves the earlier tables
    // already replaced and the later ones unchanged, while the file fields already point at the
    // new files.
    createApTable(aplistFile);
    createFingerprintIndex(radiomapIndexFile);
    createAdjustment(adjustmentFile);
  }

  public boolean isLoaded()
  {
    // True once loadData has assigned the file fields, even if a loader then failed.
    return fingerprintsFile != null;
  }

  @Override
  public List<Fingerprint> queryFingerprints(Set<String> bssids)
      throws IOException
  {
    // The file is opened for each query and closed in finally, so no handle stays open between
    // calls.
    RandomAccessFile myRAFile = new RandomAccessFile(fingerprintsFile, "r");
    try
    {
    List<Fingerprint> fingerprints = new ArrayList<Fingerprint>();
    // Offsets already returned by this query; checking them scans the whole list.
    List<Integer> addedOffsets = new ArrayList<Integer>();
    Iterator<String> i = bssids.iterator();
    while (i.hasNext())
    {
      String ap = i.next();
      // A BSSID missing from the AP list is skipped, as is an id that has no entry in the index.
      if (!apTable.containsKey(ap))
      {
        continue;
      }
      int bssid = ((Integer) apTable.get(ap)).intValue();
      List<Integer> offsets = fingerprintIndex.get(bssid);
      if ((offsets == null) || (offsets.size() <= 0))
      {
        continue;
      }
      for (Iterator<Integer> offsetIterator = offsets.iterator(); offsetIterator
          .hasNext();)
      {
        Integer offset = offsetIterator.next();
        if (!addedOffsets.contains(offset))
        {
          // A cache hit skips the disk read; the cache entry is refreshed with update on a hit and
          // added with put on a miss.
          Fingerprint cached = cache.get(offset.intValue());
          if (cached != null)
          {
            System.out.print("HIT\t");
            fingerprints.add(cached);
            addedOffsets.add(offset);
            cache.update(offset.intValue());
          }
          else
          {
            // The record layout is an int id, three floats x, y and z, five length-prefixed
            // strings, an int count, and then that many triples of int AP id, float rssi and float
            // dev.
            myRAFile.seek(offset.intValue());
            Fingerprint fingerprint = new Fingerprint();
            fingerprint.setId(myRAFile.readInt());
            fingerprint.setX(myRAFile.readFloat());
            fingerprint.setY(myRAFile.readFloat());
            fingerprint.setZ(myRAFile.readFloat());
            fingerprint.setBuildingCode(readString(myRAFile));
            fingerprint.setFloorCode(readString(myRAFile));
            fingerprint.setAreaCode(readString(myRAFile));
            fingerprint.setRoadCode(readString(myRAFile));
            fingerprint.setTag(readString(myRAFile));

            int fingerprintSize = myRAFile.readInt();
            for (int count = 0; count < fingerprintSize; count++)
            {
              // An AP id missing from the reverse table gives a null key, and putRssi into the
              // Hashtable then throws NullPointerException.
              String readBssid = (String) this.apTableReverse.get(myRAFile
                  .readInt());
              fingerprint.putRssi(readBssid, myRAFile.readFloat());
              fingerprint.putDev(readBssid, myRAFile.readFloat());
            }
            fingerprints.add(fingerprint);
            addedOffsets.add(offset);
            cache.put(offset.intValue(), fingerprint);
          }
        }
      }
    }
    return fingerprints;
    }
    finally
    {
      myRAFile.close();
    }
  }

  @Override
  public List<Fingerprint> queryFingerprints(Fingerprint f) throws IOException
  {
    return null;
  }

  @Override
  public List<Fingerprint> queryAllFingerprints() throws IOException
  {
    // Reads the AP list file again to collect every listed BSSID, then gathers the records the
    // same way as the BSSID query.
    RandomAccessFile myRAFile = new RandomAccessFile(this.fingerprintsFile, "r");
    try
    {
    List<Fingerprint> fingerprints = new ArrayList<Fingerprint>();
    List<Integer> addedOffsets = new ArrayList<Integer>();
    Set<String> bssids = new HashSet<String>();
    InputStream is = new FileInputStream(this.aplistFile);
    try
    {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
      {
        break;
      }
      String[] parts = line.split(";");
      // This uses the same line rule as createApTable, so the set matches the apTable keys unless
      // the file has changed since loading.
      if ((parts.length == 2) && (!parts[0].trim().equals("")))
      {
        bssids.add(parts[0]);
      }
    }
    }
    finally
    {
      is.close();
    }
    Iterator<String> i = bssids.iterator();
    while (i.hasNext())
    {
      String ap = i.next();
      if (!this.apTable.containsKey(ap))
      {
        continue;
      }
      int bssid = ((Integer) this.apTable.get(ap)).intValue();
      List<Integer> offsets = this.fingerprintIndex.get(bssid);
      if ((offsets == null) || (offsets.size() <= 0))
      {
        continue;
      }
      for (Iterator<Integer> offsetIterator = offsets.iterator(); offsetIterator
          .hasNext();)
      {
        Integer offset = offsetIterator.next();
        if (!addedOffsets.contains(offset))
        {
          Fingerprint cached = this.cache.get(offset.intValue());
          if (cached != null)
          {
            fingerprints.add(cached);
            addedOffsets.add(offset);
            this.cache.update(offset.intValue());
          }
          else
          {
            myRAFile.seek(offset.intValue());
            Fingerprint fingerprint = new Fingerprint();
            fingerprint.setId(myRAFile.readInt());
            fingerprint.setX(myRAFile.readFloat());
            fingerprint.setY(myRAFile.readFloat());
            fingerprint.setZ(myRAFile.readFloat());
            fingerprint.setBuildingCode(readString(myRAFile));
            fingerprint.setFloorCode(readString(myRAFile));
            fingerprint.setAreaCode(readString(myRAFile));
            fingerprint.setRoadCode(readString(myRAFile));
            fingerprint.setTag(readString(myRAFile));
            int fingerprintSize = myRAFile.readInt();
            for (int count = 0; count < fingerprintSize; count++)
            {
              String readBssid = (String) this.apTableReverse.get(myRAFile
                  .readInt());
              fingerprint.putRssi(readBssid, myRAFile.readFloat());
              fingerprint.putDev(readBssid, myRAFile.readFloat());
            }
            fingerprints.add(fingerprint);
            addedOffsets.add(offset);
            this.cache.put(offset.intValue(), fingerprint);
          }
        }
      }
    }
    return fingerprints;
    }
    finally
    {
      myRAFile.close();
    }
  }

  private void createFingerprintIndex(File file) throws IOException
  {
    this.fingerprintIndex = new HashMap<Integer, ArrayList<Integer>>();
    InputStream is = new FileInputStream(file);
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    try
    {
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
      {
        break;
      }
      String[] parts = line.split(";");
      // Index lines have the form "apId;offset,offset,...". Lines with an empty offset list are
      // skipped, a repeated apId replaces the earlier list, and non-numeric parts throw
      // NumberFormatException.
      if ((parts.length == 2) && (!parts[1].trim().equals("")))
      {
        String[] ws = parts[1].trim().split(",");
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < ws.length; i++)
        {
          String w = ws[i];
          positions.add(Integer.valueOf(Integer.parseInt(w)));
        }
        this.fingerprintIndex.put(Integer.valueOf(Integer.parseInt(parts[0])),
            positions);
      }
    }
    }
    finally
    {
      reader.close();
      is.close();
    }
  }

  @Override
  public Map<String, Integer> getAPTable()
  {
    return this.apTable;
  }

  @Override
  public Map<Integer, String> getAPRevTable()
  {
    return this.apTableReverse;
  }

  private void createApTable(File file) throws IOException
  {
    this.apTable = new HashMap<String, Integer>();
    this.apTableReverse = new HashMap<Integer, String>();
    InputStream is = new FileInputStream(file);
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    try
    {
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
      {
        break;
      }
      String[] parts = line.split(";");
      // AP lines have the form "bssid;id". A repeated bssid or a repeated id overwrites the
      // earlier entry, so with duplicates the two maps can disagree.
      if ((parts.length == 2) && (!parts[0].trim().equals("")))
      {
        this.apTable.put(parts[0], Integer.valueOf(Integer.parseInt(parts[1])));
        this.apTableReverse.put(Integer.valueOf(Integer.parseInt(parts[1])),
            parts[0]);
      }
    }
    }
    finally
    {
      is.close();
    }
  }

  @Override
  public Map<String, LinearRelationship> getAdjustmentTable()
  {
    return this.adjustmentTable;
  }

  private void createAdjustment(File file) throws IOException
  {
    this.adjustmentTable = new HashMap<String, LinearRelationship>();
    InputStream is = new FileInputStream(file);
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    try
    {
    while (true)
    {
      String line = reader.readLine();
      if (line == null)
      {
        break;
      }
      String[] parts = line.split(";");
      // This uses the same "name;subtracter;divider" format as Adjuster.loadAdjustmentFile; other
      // field counts are skipped.
      if (parts.length == 3)
      {
        float subtracter = Float.parseFloat(parts[1]);
        float divider = Float.parseFloat(parts[2]);
        LinearRelationship lr = new LinearRelationship(subtracter, divider);
        this.adjustmentTable.put(parts[0], lr);
      }
    }
    }
    finally
    {
      reader.close();
      is.close();
    }
  }

  private String readString(RandomAccessFile raFile) throws IOException
  {
    String str = null;
    // A string is stored as an int byte length followed by that many bytes, decoded with the
    // platform charset. A length of zero or less gives null and reads nothing more.
    int size = raFile.readInt();
    if (size > 0)
    {
      byte[] buffer = new byte[size];
      raFile.read(buffer);
      str = new String(buffer);
    }
    return str;
  }

}
