package kr.ac.vallavo.isilab.localization.classifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * BaseClassifier class is the parent class of all the classifiers, such as KNNClassifier.
 * It applied the template method pattern (one of design pattern) to classify.
 * evaluateFingerprints is the subclass-responsible one, which is the key algorithm for classification for each classifier.
 * The classify method sorts the fingerprints which is evaluated in the evaluateFingerprints method.
 *
 */
public abstract class BaseClassifier implements Classifier
{
	/**
	 * Classify test fingerprint using ranked rp fingerprints.
	 *
	 * @param testFp A fingerprint with measured rssis. (A fingerprint in test point)
	 * @param rpFingerprints A list of fingerprints in reference point
	 * @return A fingerprint in the reference point which matched the best. (minimum evaluation)
	 */
	@Override
	public Fingerprint classify(Fingerprint testFp, List<Fingerprint> rpFingerprints)
	{
		// If no fingerprints are given, cannot classify.
		if(rpFingerprints == null || rpFingerprints.isEmpty())
			return null;

		// Get evaluation values
		evaluateFingerprints(testFp, rpFingerprints);

		// Sorting reorders the caller's list in place, and the evaluations written by
		// evaluateFingerprints stay on the shared fingerprints.
		EvaluationComparator comp = new EvaluationComparator();
		Collections.sort(rpFingerprints, comp);

		// Collections.sort is stable, so among equal evaluations the earlier list entry wins.
		return rpFingerprints.get(0);
	}

	/**
	 * Classify test fingerprint using ranked rp fingerprints.
	 *
	 * @param k The number to be used in kNN classifier algorithm
	 * @param testFp A fingerprint with measured rssis.
	 * @param rpFingerprints A list of fingerprints
	 * @return A fingerprint which matched the best
	 */
	@Override
	public Fingerprint classifyKVariation(int k, Fingerprint testFp, List<Fingerprint> rpFingerprints)
	{
		// If no fingerprints are given, cannot classify.
		if(rpFingerprints == null || rpFingerprints.isEmpty())
			return null;

		// Get evaluation values
		evaluateFingerprints(testFp, rpFingerprints);

		EvaluationComparator comp = new EvaluationComparator();
		Collections.sort(rpFingerprints, comp);

		// In case of k variation, get the coordinates of the nearest k fingerprints,

		double x = 0;
		double y = 0;
		Map<Integer, Integer> z = new HashMap<Integer, Integer>(); // integer key is floor, integer value is the number of fingerprint about each floor (k)
		int count;

		// When k exceeds the list size, all fingerprints are used. When k <= 0, count stays 0 and
		// x and y become NaN.
		for(count = 0; count < k && count < rpFingerprints.size(); count++)
		{
			Fingerprint rpFp = rpFingerprints.get(count);

			x += rpFp.getX();
			y += rpFp.getY();

			// Floors are voted by rounding z, e.g. 2.6 counts for floor 3.
			int zk = (int)Math.round(rpFp.getZ());
			if(z.containsKey(zk))
				z.put(zk, z.get(zk) + 1);
			else
				z.put(zk, 1);
		}

		int largeValue = 0;
		int largeZ = 0;
		boolean isDual = false;
		Set<Integer> keyset = z.keySet();

		// HashMap order is arbitrary. isDual ends true only if some floor equals the final maximum
		// count, e.g. counts {1:2, 2:2, 3:3} end with floor 3 and isDual false.
		for(Integer integer : keyset)
		{
			if(z.get(integer) > largeValue)
			{
				largeValue = z.get(integer);
				largeZ = integer;
				isDual = false;
			}
			else if(z.get(integer) == largeValue)
			{
				isDual = true;
			}
		}

		// A copy of the nearest rp gets the averaged (x,y) and the floor with the most votes.
		// If several floors tie for the most votes (isDual), its own floor is kept.
		// The rp itself stays as stored in the radio map.
		Fingerprint nearest = rpFingerprints.get(0);
		Fingerprint kFp = new Fingerprint();
		kFp.setId(nearest.getId());
		kFp.setZ(nearest.getZ());
		kFp.setBuildingCode(nearest.getBuildingCode());
		kFp.setAreaCode(nearest.getAreaCode());
		kFp.setRoadCode(nearest.getRoadCode());
		kFp.setFloorCode(nearest.getFloorCode());
		kFp.setTag(nearest.getTag());
		kFp.setX(x/((double)count));
		kFp.setY(y/((double)count));
		if(isDual == false)
			kFp.setZ(largeZ);

		return kFp;
	}

	@Override
	public Fingerprint classifyWeightedKVariation(int k, Fingerprint testFp, List<Fingerprint> rpFingerprints)
	{
		// If no fingerprints are given, cannot classify.
		if(rpFingerprints == null || rpFingerprints.isEmpty())
			return null;

		// Get evaluation values
		evaluateFingerprints(testFp, rpFingerprints);

		EvaluationComparator comp = new EvaluationComparator();
		Collections.sort(rpFingerprints, comp);

		// In case of k variation, get the coordinates of the nearest k fingerprints,
		
		double x = 0;
		double y = 0;
		Map<Integer, Integer> z = new HashMap<Integer, Integer>();
		int count;
		double weightSum = 0.0;
		Vector<Fingerprint> kResult = new Vector<Fingerprint>();
		// A negative k throws NegativeArraySizeException here.
		double[][] kLocation = new double[k][2];
		for(count = 0; count < k && count < rpFingerprints.size(); count++)
		{
			Fingerprint rpFp = rpFingerprints.get(count);

			// The 0.00001 keeps a zero distance finite. Examples: evaluation 4 gives 1/16 =
			// 0.0625, 0.5 gives about 1.0, and 0 gives 50000.
			double weight = (rpFp.getEvaluation() + 0.00001);
			if(weight > 1.0)
				weight = 1.0 / (weight * weight);
			else
				weight = 1.0 / (weight + weight);
			kResult.add(rpFp);
			weightSum += weight;

			x += rpFp.getX() * weight;
			y += rpFp.getY() * weight;

			// Floor votes are unweighted and count once per neighbour.
			int zk = (int)Math.round(rpFp.getZ());
			if(z.containsKey(zk))
				z.put(zk, z.get(zk) + 1);
			else
				z.put(zk, 1);
			
			kLocation[count][0] = rpFp.getX();
			kLocation[count][1] = rpFp.getY();
		}

		int largeValue = 0;
		int largeZ = 0;
		boolean isDual = false;
		Set<Integer> keyset = z.keySet();

		for(Integer integer : keyset)
		{
			if(z.get(integer) > largeValue)
			{
				largeValue = z.get(integer);
				largeZ = integer;
				isDual = false;
			}
			else if(z.get(integer) == largeValue)
			{
				isDual = true;
			}
		}
		// The result gets the weighted average (x,y) and the floor with the most votes.
		// If several floors tie for the most votes (isDual), no floor is set.
		Fingerprint kFp = new Fingerprint();
		// Both coordinates are weighted means. With k <= 0, weightSum is 0 and the result is NaN.
		kFp.setX(x/weightSum);
		kFp.setY(y/weightSum);
		if(isDual == false)
			kFp.setZ(largeZ);
		
		// Identity and code fields come from the single nearest reference fingerprint.
		kFp.setId(rpFingerprints.get(0).getId());
		kFp.setBuildingCode(rpFingerprints.get(0).getBuildingCode());
		kFp.setAreaCode(rpFingerprints.get(0).getAreaCode());
		kFp.setRoadCode(rpFingerprints.get(0).getRoadCode());
		kFp.setFloorCode(rpFingerprints.get(0).getFloorCode());
		kFp.setTag(rpFingerprints.get(0).getTag());

		return kFp;
	}

	/**
	 * Evaluate the goodness of rp fingerprints based on the test fingerprint.
	 *
	 * @param testFp A fingerprint with measured rssis.
	 * @param rpFingerprints A list of fingerprints
	 */
	protected abstract void evaluateFingerprints(Fingerprint testFp, List<Fingerprint> rpFingerprints);

	/**
	 * EvaluationComparator class is the Comparator to compare fingerprints.
	 * 
	 */
	public static class EvaluationComparator implements Comparator<Fingerprint>
	{
		@Override
		public int compare(Fingerprint fp1, Fingerprint fp2)
		{
			// NaN evaluations compare equal to everything, which leaves the sort order undefined.
			return fp1.getEvaluation() < fp2.getEvaluation() ? -1 : fp1.getEvaluation() > fp2.getEvaluation() ? 1 : 0;
		}
	}
}
