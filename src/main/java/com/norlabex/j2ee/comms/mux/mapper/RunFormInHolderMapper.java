package com.norlabex.j2ee.comms.mux.mapper;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;
import com.norlabex.common.j2ee.comms.mux.IMapper;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * Mapper for run form in holder commands.
 *
 * The mapper is given the component identifier of the form holder it is
 * responsible for, made up of a parent form ID and a component ID, and a
 * form ID mapper used to map the IDs of the forms shown inside the holder.
 *
 * Commands coming from the top level view get the form holder's identifier
 * put into their arguments; commands coming from a nested holder get their
 * form ID mapped through the form ID mapper.  In both cases the child form ID
 * held in the command's char argument is mapped as well.
 */
public class RunFormInHolderMapper implements IMapper
{

	/**
	 * Mapper ID of the run form in holder COMMAND_Transportable
	 */
	public static final int RUN_FORM_IN_HOLDER = 0xE02B4;
	/**
	 * Mapper ID of the command for running a form in a tab holder
	 */
	public static final int AJAX_RUN_FORMINTABHOLDER = 0xE02CC;

	/** 
	 * A function specific component identifier representing the form holder for which
	 * this mapper is mapping for.
	 * 
	 */
	private FormComponentIdentifier formholderID;
	/**
	 * Used both for the parent IDs of nested holder commands and for the numeric child form IDs
	 * carried as strings in CommandCharArg.
	 */
	private IMapper formIDMapper;

	/**
	 * @param formholderID FormComponentIdentifier for the form holder for which
	 * the RunFormInHolderMapper instance will be responsible to map events for.
	 * 
	 * @param formIDMapper The form ID mapper used to map the IDs of the forms
	 * shown inside the holder.
	 *
	 */
	public RunFormInHolderMapper(FormComponentIdentifier formholderID, IMapper formIDMapper)
	{
		this.formholderID = formholderID;
		this.formIDMapper = formIDMapper;
	}

	/**
	 * Maps a run time form holder request.
	 * Commands whose first two arguments carry the special top level values
	 * are mapped to this form holder; other commands are mapped as nested
	 * holder commands.
	 * 
	 */
	public SendCommandDescriptor map(SendCommandDescriptor originalDescriptor)
	{
		// Descriptors with any transport code other than 14 are returned as the same object,
		// unmapped.
		SendCommandDescriptor mappedDescriptor = originalDescriptor;
		if(14 == originalDescriptor.getTransportCode().intValue())
		{
			Transportable[] origTransportables = originalDescriptor.getTransportables();
			Transportable[] mapdTransportables = new Transportable[origTransportables.length];
			
			for(int j=0; j< origTransportables.length; j++)
			{
				// Every transportable under code 14 is assumed to be a COMMAND_Transportable; the
				// cast throws otherwise.
				COMMAND_Transportable transportable = (COMMAND_Transportable)origTransportables[j]; 
				//special CommandArg value used when running a form in a holder from the main desktop
				if(transportable.CommandArg == -1000000001)
				{
					//special CommandArg2 value used together with the one above
					if(transportable.CommandArg2 == -1000000002)
					{
						//command is from the top most holder in the view
						//the destination form holder id should be returned to the
						//client and the form in the form holder resolved
						mapdTransportables[j] = mapRunFormInTopLevelHolderCommand(transportable);
					}
				}
				else
				{
					//command came from inside a nested holder
					mapdTransportables[j] = mapRunFormInNestedHolderCommand(transportable);
				}
			}
			// The transportables were changed in place, so the original descriptor's objects also
			// hold the mapped values.
			mappedDescriptor = new SendCommandDescriptor(14,mapdTransportables);
		}
		return mappedDescriptor;
	}
	
	/**
	 * Map the run form in holder for when the run form in holder command
	 * originates from the top level view.
	 * 
	 * @param t original run in form holder command coming
	 * from the top most view.
	 *
	 * @return COMMAND_Transportable with the CommandArg and CommandArg2 set 
	 * to be a compound ID made up of 2 segments.  The parent form ID for the
	 * parent form, and then the component ID for the this form holder.
	 */
	private COMMAND_Transportable mapRunFormInTopLevelHolderCommand(COMMAND_Transportable t)
	{
		
		// The two sentinel arguments are replaced by this holder's compound ID: the parent form ID
		// goes in CommandArg and the component ID in CommandArg2.
		t.CommandArg = formholderID.getParentFormID();
		t.CommandArg2 = formholderID.getFormComponentID();
		t.CommandCharArg = getMappedFormID(t.CommandCharArg);
		return t;
	}
	
	/**
	 * Map the runFormInHolder command for when the command originates from
	 * a nest run form in holder command (the command came from the holder
	 * already)
	 * @param t runFormInHolderCommand that occured from inside the current form holder
	 * that this mapper is responsible for
	 * @return the remapped run form in holder command.
	 */
	private COMMAND_Transportable mapRunFormInNestedHolderCommand(COMMAND_Transportable t)
	{
		// Only CommandArg goes through the form ID mapper; CommandArg2 is left as sent.
		t.CommandArg = formIDMapper.getMappedID(t.CommandArg);
		t.CommandCharArg = getMappedFormID(t.CommandCharArg);
		return t;
	}
	
	/**
	 * attempt to read the inner form ID and map it through the form
	 * ID mapper.
	 * 
	 * @param original orignal form ID, maybe an integer as a string.
	 * Unmappable values return indentically
	 * @return String representing the parsable string value of the
	 * mapped form ID. 
	 */
	private String getMappedFormID(String original)
	{
		String childFormID=original;
		try
		{

			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so a null CommandCharArg is also returned unchanged.
			int innerFormID = Integer.parseInt(original);
			// Written back as a decimal string, so the result can be parsed again the same way.
			childFormID = formIDMapper.getMappedID(innerFormID)+"";
		
		}
		catch(NumberFormatException e)
		{
			//non numeric form IDs are returned unchanged
		}
		return childFormID;	
	}
	
	/**
	 * An unmap request should never be executed by a run form in holder request
	 */
	public SendCommandDescriptor unmap(SendCommandDescriptor graspStream)
	{
		// Callers get null, not the input descriptor.
		ShipsLog.out.asError("RFIH-26: invalid runtime method [unmap] called");
		return null;
	}
	
	/**
	 * Returns the same identifier object that was passed to the constructor.
	 */
	public FormComponentIdentifier getMappedComponentIdentifier()
	{
		return formholderID;
	}
	
	/**
	 * This mapper only maps Compount IDs and does not map generic IDs, any
	 * attempts to map a generic ID (say a selected node ID) will be logged 
	 * as an error
	 * 
	 * @param mappedID the mapped ID
	 * 
	 * @return always -1
	 */
	public int getOriginalID(int mappedID)
	{
		// Logs and returns -1 for every input; this mapper keeps no ID table of its own.
		ShipsLog.out.asError("RFIH-10: invalid runtime method [getMappedID] called");
		return -1;
	}
	
	public int getMappedID(int originalID)
	{
		ShipsLog.out.asError("RFIH-10: invalid runtime method [getMappedID] called");
		return -1;
	}


}
