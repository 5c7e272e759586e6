/*
 * Shared JUnit checks that a RangeModel implementation is expected to pass. setUp builds a fresh
 * model for every test through createRangeModel, and each subclass supplies fixture values through
 * the abstract getters: the model's bounds, a value inside them, values beyond each end, and
 * values the setters must reject. Tests then query or change the model and assert on the results.
 * Several checks put back the bounds or open flags they changed, so later assertions in the same
 * test see the original range.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESValue;

import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;
import com.norlabex.pk.ecmas.extensions.MockGtEvaluator;

import junit.framework.TestCase;

public abstract class AbstractRangeModelTestCase extends TestCase {
    protected MockGtEvaluator mockEvaluator;
    protected RangeModel rangeModel;
    
    public AbstractRangeModelTestCase() {
    }
    
    public AbstractRangeModelTestCase(String name) {
        super(name);
    }
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The evaluator is created before createRangeModel is called, so a subclass can already
        // use it while building the model.
        this.mockEvaluator = new MockGtEvaluator();
        rangeModel = createRangeModel(); 
    }
    
    protected abstract RangeModel createRangeModel();
    
    protected void setupEvaluator() {
        
    }
    
    protected MockGtEvaluator getMockEvaluator() {
        return mockEvaluator;
    }
    
    protected abstract ESValue getBeforeStart();
    
    /**
     * getStart and getEnd must equal the model's bounds, and getNonBoundary must fall within them,
     * since the setter checks move each bound onto it and compareToRange must give 0 for it.
     */
    protected abstract ESValue getStart();
    
    protected abstract ESValue getEnd();
    
    protected abstract ESValue getAfterEnd();
    
    protected abstract ESValue getNonBoundary();
    
    protected abstract ESValue getInvalid();
    
    /**
     * getInvalidStart must lie above the end so setStart rejects it, and getInvalidEnd below the
     * start so setEnd rejects it; the compare and distance tests reuse them as values above and
     * below the range.
     */
    protected abstract ESValue getInvalidStart();
    
    protected abstract ESValue getInvalidEnd();



    public void testIsInRange() {
        assertTrue("Failed to find start " + getStart() + " in the range", 
                rangeModel.isInRange(getStart()));
        assertTrue("Failed to find end " + getEnd() + " in the range", 
                rangeModel.isInRange(getEnd()));
        assertTrue("Failed to find middle " + getNonBoundary() + " in the range", 
                rangeModel.isInRange(getNonBoundary()));
        assertFalse("Invalid entry " + getInvalid() + " was included in the range", 
                rangeModel.isInRange(getInvalid()));
        
        // Opening the end must admit a value past it; the flag is reset right after, so the start
        // check below runs against a bounded end.
        rangeModel.setEndUnbounded(true);
        assertTrue("Failed to find value " + getAfterEnd() + " in the range", 
                rangeModel.isInRange(getAfterEnd()));
        rangeModel.setEndUnbounded(false);
        
        rangeModel.setStartUnbounded(true);
        assertTrue("Failed to find value " + getBeforeStart() + " in the range", 
                rangeModel.isInRange(getBeforeStart()));
        rangeModel.setStartUnbounded(false);
    }
    
    public void testCompareToRange() {
        // An invalid end lies below the start, so it stands in as a value under the range and must
        // compare as -1.
        ESValue smallerThanStart = getInvalidEnd();
        
        assertTrue( "Value smaller than range was incorrectly compared",
                rangeModel.compareToRange(smallerThanStart) == -1 );

        ESValue largerThanEnd = getInvalidStart();

        assertTrue( "Value larger than range was incorrectly compared",
                rangeModel.compareToRange(largerThanEnd) == 1 );
        
        assertTrue( "Value within range was incorrectly compared",
                rangeModel.compareToRange(getNonBoundary()) == 0 );
    }

    
    /**
     * Expected distances for getInvalidEnd and getInvalidStart; the shown distance types compare
     * by value, so these must carry the same signed difference the model computes.
     */
    protected abstract IRangeDistance getBelowRangeDistance();
    
    protected abstract IRangeDistance getAboveRangeDistance();
        
    public void testDistanceFromRange() {
        ESValue smallerThanStart = getInvalidEnd();
        IRangeDistance distance = rangeModel.distanceFromRange(smallerThanStart);
        assertTrue(distance.isBelowRange());
        assertEquals(getBelowRangeDistance(), distance);

        ESValue largerThanEnd = getInvalidStart();
        distance = rangeModel.distanceFromRange(largerThanEnd);
        assertFalse(distance.isBelowRange());
        assertEquals(getAboveRangeDistance(), distance);
    }

    public void testGetStart() {
        ESValue expected = getStart();
        ESValue start = rangeModel.getStart();
        assertEquals("Incorrect start of " + start + " was returned for the range instead of " + expected, start, expected);;
    }

    
    public void testSetStart() {
        checkValidStart();
        checkInvalidStart();
    }

    /**
     * The exception is captured rather than left to propagate, so the assertion can include it in
     * its failure message.
     */
    protected void checkValidStart() {
        ESValue nonBoundary = getNonBoundary();
        Exception thrown = null;
        try {
            rangeModel.setStart(nonBoundary);
        } catch (Exception e) {
            thrown = e;
        }
        assertEquals("Failed to set the range start to the correct value",
                rangeModel.getStart(), nonBoundary);
        assertNull("The following exception was thrown while setting the start value:\n" + thrown, thrown);
                
        // Puts the original start back so anything that follows in the same test sees the range as
        // built.
        rangeModel.setStart(getStart());
    }

    /**
     * Passes only if setStart throws an IllegalArgumentException; no exception fails the first
     * assertion and any other exception type fails the second.
     */
    protected void checkInvalidStart() {
        ESValue invalidStart = getInvalidStart();
        Exception thrown = null;
        try {
            rangeModel.setStart(invalidStart);
        } catch (Exception e) {
            thrown = e;
        }
        assertNotNull("Failed to catch the invalid start value " + invalidStart, 
                thrown);
        assertTrue("Failed to throw an IllegalArgumentException, instead threw:\n" + thrown, thrown instanceof IllegalArgumentException);
    }


    
    public void testGetEnd() {
        ESValue expected = getEnd();
        ESValue end = rangeModel.getEnd();
        assertEquals("Incorrect end of " + end + " was returned for the range instead of " + expected, end, expected);
    }
    

    public void testSetEnd() {
        checkValidEnd();
        checkInvalidEnd();
    }

    /**
     * Same pattern as checkValidStart, applied to the end bound.
     */
    protected void checkValidEnd() {
        ESValue nonBoundary = getNonBoundary();
        Exception thrown = null;
        try {
            rangeModel.setEnd(nonBoundary);
        } catch (Exception e) {
            thrown = e;
        }
        assertEquals("Failed to set the range end to the correct value",
                rangeModel.getEnd(), nonBoundary);
        assertNull("The following exception was thrown while setting the end value:\n" + thrown, thrown);
                
        rangeModel.setEnd(getEnd());
    }

    protected void checkInvalidEnd() {
        ESValue invalidEnd = getInvalidEnd();
        Exception thrown = null;
        try {
            rangeModel.setEnd(invalidEnd);
        } catch (Exception e) {
            thrown = e;
        }
        assertNotNull("Failed to catch the invalid end value " + invalidEnd, 
                thrown);
        assertTrue("Failed to throw an IllegalArgumentException, instead threw:\n" + thrown, thrown instanceof IllegalArgumentException);
    }

    
    
    public void testIsStartUnbounded() {
        rangeModel.setStartUnbounded(true);
        assertTrue(rangeModel.isStartUnbounded());
        rangeModel.setStartUnbounded(false);
    }

    public void testSetStartBounded() {
        boolean startUnbounded = rangeModel.isStartUnbounded();
        rangeModel.setStartUnbounded(!startUnbounded);
        assertEquals(rangeModel.isStartUnbounded(), !startUnbounded);
    }
    
    public void testIsEndBounded() {
        rangeModel.setEndUnbounded(true);
        assertTrue(rangeModel.isEndUnbounded());
        rangeModel.setEndUnbounded(false);
    }
    
    public void testSetEndBounded() {
        boolean endUnbounded = rangeModel.isEndUnbounded();
        rangeModel.setEndUnbounded(!endUnbounded);
        assertEquals(rangeModel.isEndUnbounded(), !endUnbounded);
        // Restores the end flag so the model is left as setUp built it.
        rangeModel.setEndUnbounded(endUnbounded);
    }
}
