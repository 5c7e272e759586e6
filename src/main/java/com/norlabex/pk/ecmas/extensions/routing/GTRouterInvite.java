/*
 * Holds one routing invite for scripts: an incoming invite ID, the caller's URI, and sets of media
 * end points and required skills. These can be parsed from strings in the constructors or edited
 * one at a time. Scripts create empty invites through makeFESIGTRouterInvite and read the sets as
 * lists of wrapped values, while GTRouter reads plain Java copies through the protected getters to
 * build a transfer payload. Because the sets are HashSets, entries that are equal collapse into
 * one and list order is not fixed.
 */
package com.norlabex.pk.ecmas.extensions.routing;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.routing.GTMediaEndPoint;
import com.norlabex.common.routing.GTSkill;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GTRouterInvite {

    public static final String INVALID_INVITE_ID = "INVITE ID NOT SET";
    public static final String INVALID_FROM_URI = "URI NOT SET";

    private Set mediaEndPoints = new HashSet();
    private String incomingInviteID;
    private String fromURI = INVALID_FROM_URI;
    private Set skillsRequired;

    public GTRouterInvite() {
        incomingInviteID = INVALID_INVITE_ID;
        skillsRequired = new HashSet();
    }

    /**
     * Chains to the no-argument constructor first so the skill set exists and the URI has its
     * placeholder; a null media string leaves the end point set empty.
     */
    public GTRouterInvite(final String inviteID, final String mediaEndPointsString) {
        this();

        incomingInviteID = inviteID;

        if (mediaEndPointsString != null) {
            Collection endPoints = GTMediaEndPoint.parseMediaEndPointsString(mediaEndPointsString);
            mediaEndPoints.addAll(endPoints);
        }

    }

    public GTRouterInvite(final String inviteID, final String mediaEndPointsString, final String skillsString) {
        // Reuses the two-argument form, then adds parsed skills only when a skills string is
        // given.
        this(inviteID, mediaEndPointsString);

        if (skillsString != null) {
            Collection skills = GTSkill.parseSkillString(skillsString);
            skillsRequired.addAll(skills);
        }

    }

    /**
     * Returns a new list on each call, with every skill wrapped without an evaluator, so changing
     * the list does not alter the invite.
     */
    public List getSkills() {

        List skills = new ArrayList();

        Iterator it = skillsRequired.iterator();

        while (it.hasNext()) {

            GTSkill skill = (GTSkill)it.next();

            FESIWrapper wrappedSkill = new FESIWrapper(skill, null);

            skills.add(wrappedSkill);

        }

        return skills;

    }

    /**
     * Plain copy used for transfer payloads; editing it leaves the invite's set unchanged.
     */
    protected List getSkillsAsJavaObjects() {

        List skills = new ArrayList();

        skills.addAll(skillsRequired);

        return skills;

    }

    public void addSkill(final GTSkill skill) {
        // Null skills are ignored, so this method never adds a null entry to the set.
        if (skill != null) {
            skillsRequired.add(skill);
        }
    }

    public boolean removeSkill(final GTSkill skill) {
        return skillsRequired.remove(skill);
    }

    public static String getTypeName() {
        return com.norlabex.common.bpd.base.GTRouterInvite.getESClassname();
    }

    public String getFromURI() {
        return fromURI;
    }

    public void setFromURI(final String fromURI) {
        this.fromURI = fromURI;
    }

    protected List getMediaEndPointsAsJavaObjects() {

        List mediaEndPointList = new ArrayList();

        mediaEndPointList.addAll(mediaEndPoints);

        return mediaEndPointList;

    }

    public List getMediaEndPoints() {

        List mediaEndPointList = new ArrayList();

        Iterator it = mediaEndPoints.iterator();

        while (it.hasNext()) {

            GTMediaEndPoint endPoint = (GTMediaEndPoint)it.next();

            FESIWrapper wrappedEndPoint = new FESIWrapper(endPoint, null);

            mediaEndPointList.add(wrappedEndPoint);

        }

        return mediaEndPointList;

    }

    public void addMediaEndPoint(final GTMediaEndPoint mediaEndPoint) {
        mediaEndPoints.add(mediaEndPoint);
    }

    public boolean removeMediaEndPoint(final GTMediaEndPoint mediaEndPoint) {
        return mediaEndPoints.remove(mediaEndPoint);
    }

    public static ESValue makeFESIGTRouterInvite(final GtEvaluator gtEvaluator) {

        return new FESIWrapper(GTRouterInvite.class,
                gtEvaluator) {

            private static final long serialVersionUID = 1L;

            // Script construction ignores its arguments and always yields an empty invite with the
            // placeholder ID and URI, wrapped with this wrapper's evaluator.
            @Override
            public ESObject doConstruct(final ESObject thisObject,
                    final ESValue[] arguments) throws EcmaScriptException {

                return new FESIWrapper(new GTRouterInvite(), getEvaluator());

            }

        };

    }

    /**
     * Builds the string from the current end point set with GTMediaEndPoint, the class whose
     * parser the constructor uses.
     */
    public String getMediaEndPointsString() {
        return GTMediaEndPoint.createMediaEndString(mediaEndPoints);
    }

    public String getIncomingInviteID() {
        return incomingInviteID;
    }

    public String getSkillsString() {
        return GTSkill.createSkillString(skillsRequired);
    }

}
