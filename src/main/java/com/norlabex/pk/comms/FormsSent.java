package com.norlabex.pk.comms;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspForm;
import com.norlabex.pk.bpd.grasp.LocalisedForm;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.formControls.IMultipleFormHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * The <code>FormsSent</code> is responsible for maintaining references to all
 * the LocalisedForm Objects sent to a particular ClientSession. They are
 * necessary because the Forms are only masks over the base GraspForm objects.
 * Also they contain some metadata concerning the usage/context of the forms,
 * and it may be necessary to recall a rendering of the particular form, perhaps
 * in a non-default language. They could be put directly into ClientSession but
 * that would confuse the issue.
 * </p>
 *
 */
public class FormsSent implements Serializable
{
	/** Serial version UID */
	private static final long serialVersionUID = 6430819998722522852L;

	/** This is a map of IdLocaleKeys to forms */
	private Map m_map = new HashMap();

	/** This is a reference to an IdLocaleKey object which is used for getting a localised form from this list. */
	IdLocaleKey idLocaleKeyForGets = new IdLocaleKey();

	/**
	 * This method inserts a mapping for a LocalisedForm based on the
	 * IdLocaleKey.
	 * 
	 * @param idLocaleKey
	 *            Allows us to get the localised forms later.
	 * @param lf
	 *            The LF to insert
	 */
	public synchronized void put(IdLocaleKey idLocaleKey, IClientFormInstance lf)
	{
		// A form already stored under an equal key is replaced.
		m_map.put(idLocaleKey, lf);
	}

	/**
	 * This method returns whether this class has a particular LocalisedForm
	 * registered.
	 * 
	 * @param lf
	 *            The localised form
	 * @return whether the above LocalisedForm is present.
	 */
	public synchronized boolean containsValue(IClientFormInstance lf)
	{
	    // Checks by key, not by identity. Any stored form with the same form ID and locale counts
	    // as present.
	    return m_map.containsKey(new IdLocaleKey(lf.getFormID(), lf.getLocaleId()));
	}

	/**
	 * This method returns the number of forms registered.
	 * 
	 * @return the number of LocalisedForm objects in this class
	 */
	public synchronized int size()
	{
		return m_map.size();
	}

	/**
	 * This method will remove a LocalisedForm and return it.
	 * 
	 * @param key
	 *            The IdLocale for the form
	 * @return The form that was stored under the key, or null.
	 */
	public synchronized IClientFormInstance remove(IdLocaleKey key)
	{
		return (IClientFormInstance) m_map.remove(key);
	}

	/**
	 * Gets the relevant IClientFormInstance for the given idLocaleKey
	 * 
	 * @param idLocaleKey The IdLocaleKey with which to get
	 * @return IClientFormInstance The corresponding form on the key stored here
	 */
	public synchronized IClientFormInstance get(IdLocaleKey idLocaleKey)
	{
		return (IClientFormInstance) m_map.get(idLocaleKey);
	}
	
	/**
	 * This method sends the forms from this class.
	 * @param client The client instance
	 */
	public synchronized void resendForms(ClientSession client)
	{
		// Every stored form must be a LocalisedForm, or the cast below throws ClassCastException.
		// Forms are collected first, so client.sendForm runs only after iteration over the map
		// view has finished.
		Collection c = m_map.values();
		List formsToSend = new ArrayList();
		for (Iterator iter = c.iterator(); iter.hasNext();)
		{
			LocalisedForm lf = (LocalisedForm)iter.next();
			// Forms without a kernel instance are not resent.
			if (lf.getKernelInstance() == null)
			{
				continue;
			}
			else
			{
				formsToSend.add(lf);
			}
		}
		for (Iterator iter = formsToSend.iterator(); iter.hasNext();)
		{
			LocalisedForm lf = (LocalisedForm)iter.next();
			Form f = lf.getForm();
			long timestamp = f.getTimestamp();
			// The client's current form locale is used, not the locale the form was stored under,
			// so a form can be re-rendered in another language.
			int localeID = client.getFormLocaleId();
			client.sendForm(lf, localeID, timestamp);
		}
	}

	/**
	 * This method refreshes every form that is up and re-initialises its controls
	 */
	protected synchronized void resendFormComponents()
	{
		Collection c = m_map.values();
		for (Iterator iter = c.iterator(); iter.hasNext();)
		{
			LocalisedForm lf = (LocalisedForm)iter.next();
			GraspForm gf = lf.getGraspForm();
			// Forms without a GraspForm or kernel instance are skipped.
			if (gf == null || !gf.hasKernelInstance())
			{
				continue;
			}
			else
			{
				FormPrototype fp = (FormPrototype)gf.getKernelInstance();
				// state 1 means the form is up
				if(fp.getState() == FormPrototype.UP)
				{
					fp.refresh();
					try
					{
						// A failure is printed and the loop goes on with the remaining forms.
						fp.initialiseControls();
					}
					catch (EcmaScriptException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Redisplays the forms that are up, either in their Frame or in their FormHolder.
	 * @param client The client instance
	 * @throws EcmaScriptException
	 */
	protected synchronized void displayFormsWhichWereShowing(ClientSession client) throws EcmaScriptException
	{
		Collection forms = m_map.values();
		// Tabbed holders go into a set, so a holder is shown once even when several of its forms
		// are up. They are shown only after all other forms.
		Set tabbedFHSet = new HashSet();
		
		for (Iterator iter = forms.iterator(); iter.hasNext();)
		{
			LocalisedForm f = (LocalisedForm)iter.next();
			FormPrototype fp = (FormPrototype)f.getKernelInstance();
			
			// state 1 means the form is up
			if(fp == null || fp.getState() != FormPrototype.UP)
			{
				continue;
			}
			
			ShipsLog.out.asDebug("refreshClientState: form " +  fp.getESClassName() + " is UP");
			
			// A null holder means the form is rerun in its frame.
			IFormHolder fh = (IFormHolder)fp.getFormHolder();
			//By default assume the form is in a Frame
			if(fh == null)
			{
				ShipsLog.out.asDebug("refreshClientState: running in frame " + f.getFrame());
				client.rerunFormInFrame(f.getGraspForm(), f.getFrame());
			}
			else
			{
				ShipsLog.out.asDebug("refreshClientState: running in holder " + fh.toString());

				// holder type 10 is a tabbed form holder
				if(fh.getFormHolderType() == 10)
				{
					tabbedFHSet.add(fh);
				}
				else
				{
					// Shows the form the holder currently displays, which may differ from f.
					fh.showForm(fh.getDisplayedForm());
				}
			}
		}
		
		for(Iterator iter = tabbedFHSet.iterator(); iter.hasNext(); )
		{
			// Holders of type 10 must implement IMultipleFormHolder, or this cast throws
			// ClassCastException.
			IMultipleFormHolder fh = (IMultipleFormHolder)iter.next();
			fh.showForms();
			if(!fh.isActiveTabImplicitlySet())
			{
				//since active tab has not been implicitly set,
				//then it must be explicitly set by notifying client
				fh.notifyClientActiveTab();
			}
		}

	}

    /**
     * Gets the relevant IClientFormInstance for the given formID, locale
     * 
     * @param id The form ID
     * @param locale The locale to request
     * @return A Form instance matching this ID and locale
     */
	public synchronized IClientFormInstance get(int id, int locale)
	{
		// One shared key is reused for lookups. The synchronized modifier keeps concurrent calls
		// from overwriting it mid-lookup, and this key must never be stored with put, since later
		// gets would change it.
		idLocaleKeyForGets.setValues(id, locale);
		return get(idLocaleKeyForGets);
	}
}
