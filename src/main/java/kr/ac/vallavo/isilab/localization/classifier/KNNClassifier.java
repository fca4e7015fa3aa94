package kr.ac.vallavo.isilab.localization.classifier;

import java.util.List;

import kr.ac.vallavo.isilab.localization.radiomap.Fingerprint;

/**
 * KNNClassifier Class is for kNN classifier. Classifier interface is implemented through BaseClassifier class.
 */
public class KNNClassifier extends BaseClassifier
{
	private Distance distance;
	
	public KNNClassifier(Distance distance)
	{
		this.distance = distance;
	}

	@Override
	protected void evaluateFingerprints(Fingerprint testFp, List<Fingerprint> rpFingerprints)
	{
		for(int i = 0;i < rpFingerprints.size();i++)
		{
			Fingerprint rpFp = rpFingerprints.get(i);
			// The evaluation is stored on the reference fingerprint and overwritten on every call.
			rpFp.setEvaluation(distance.distance(testFp, rpFp));
		}
	}
}
