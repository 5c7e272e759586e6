/*
 * Lets a script attach a list view to a form control and sends that view's column layout to the
 * client. `callInstanceBuiltInMethod` handles `setView` (a view looked up by name in the form's
 * scope) and `setDynamicView` (a view taken from a script-built prototype), and hands any other
 * method to the superclass. Both paths end in `sendViewTransportables`, which sends one descriptor
 * per column, and in a `VIEW_NAME` control message. The chosen definition is kept in a field for
 * `getViewDefinition`.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.bpd.interfaces.IListColumn;
import com.norlabex.common.client.grasp.VIEW_DESC_Transportable;
import com.norlabex.common.translation.IStringTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.ColourResolver;
import com.norlabex.pk.bpd.grasp.GraspView;

public abstract class GTListViewControl extends GTFormControl
{
  private static final long serialVersionUID   = -80408520172303048L;
  
  public static final String SET_VIEW_SIGNATURE              = "setView() requires 1 String parameter";

  public static final String SET_DYNAMIC_VIEW_SIGNATURE      = "setDynamicView() requires 1 GTDynamicListView parameter";

  private ViewDefinition viewDefinition = null;

  public GTListViewControl(FormPrototype fPrototype, int componentId) {
    super(fPrototype, componentId);
  }

  /**
   * Each branch checks the int hash before the string compare. Both handled methods return
   * `ESNull` to the script; any other name is passed to the superclass.
   */
  public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments)
    throws EcmaScriptException {

    ESValue retval = ESNull.theNull;

    if (hash == ListBox.esIMsetViewHash && functionName.equals("setView")) {
      if (arguments == null || arguments.length != 1 || !arguments[0].isStringValue()) {
        throw new EcmaScriptException(SET_VIEW_SIGNATURE);
      } else {
        setView(String.valueOf(arguments[0]));
      }
    }
    else if (hash == ListBox.esIMsetDynamicViewHash && functionName.equals("setDynamicView")) {
      if (arguments == null || arguments.length != 1 || !(arguments[0] instanceof GTDynamicListViewPrototype)) {
        throw new EcmaScriptException(SET_DYNAMIC_VIEW_SIGNATURE);
      } else {
        setDynamicView((GTDynamicListViewPrototype) arguments[0]);
      }
    } else {
      retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
    }
    return retval;
  }

  /**
   * A name that resolves to no definition sends nothing to the client and leaves the stored view
   * unchanged, but the form is still refreshed.
   */
  protected void setView(String viewName) throws EcmaScriptException {
    String viewNameStr = viewName.toString();
    ViewDefinitionReference vdr = new ViewDefinitionReference();
    vdr.setScopingType(formPrototype.getForm());
    vdr.setName(viewNameStr);
    // This local shadows the field, which is assigned only once a definition has been found and
    // sent.
    ViewDefinition viewDefinition = vdr.getViewDefinition();
    if (viewDefinition != null && viewDefinition.getDeprecated())
    {
      // A deprecated definition is replaced by the loaded one and put back into the reference, so
      // later reads through it get the replacement.
      viewDefinition = (ViewDefinition) IncrementalLoader.loadDeprecatedTypeDefinition(viewDefinition);
      vdr.setObject(viewDefinition);
    }
    if (viewDefinition != null) {
      sendViewTransportables(viewDefinition);
      sendControl("VIEW_NAME",GraspView.getUniqueViewname(viewDefinition));   
      this.viewDefinition = viewDefinition;
    }
    formPrototype.refresh();
    formPrototype.conditionalRefresh();
  }

  protected void setDynamicView(GTDynamicListViewPrototype dynamicViewPrototype) throws EcmaScriptException {
    // The scope is set from the owning form before the definition is read from the prototype.
    dynamicViewPrototype.setScope(formPrototype.getForm());
    viewDefinition = dynamicViewPrototype.getViewDefinition();
    sendControl("VIEW_NAME",GraspView.getUniqueViewname(viewDefinition));     
    sendViewTransportables(viewDefinition);
  }

  /**
   * Zero columns sends nothing. Otherwise all column descriptors are built first and sent in one
   * call.
   */
  private void sendViewTransportables(ViewDefinition viewDefinition) {
    int numberColumns = viewDefinition.getNumberListColumns();
    if (numberColumns > 0) {
    	VIEW_DESC_Transportable[] viewTransportables = new VIEW_DESC_Transportable[numberColumns];
      for (int i = 0; i < numberColumns; i++) {
        IListColumn listColumn = viewDefinition.getIListColumn(i);
        IListColumn.ILocale listColumnLocale = listColumn.getIListColumnLocale();
        String locale = client.getCurrentLocale();
        // The column's locale settings are narrowed to the variant matching the client's current
        // locale, which is read again for each column.
        listColumnLocale = listColumnLocale.matchIListColumnVariant(locale);
        IStringTranslation listColumnTranslation = TranslationUtils.getStringTranslation(listColumn.getITranslationKey(), locale, null);
        VIEW_DESC_Transportable t = new VIEW_DESC_Transportable();
       t.Filename = listColumn.getFileName();
        // A translation found for the column's key wins; otherwise the label comes from the
        // matched locale variant.
        t.FieldLabel = listColumnTranslation != null ? listColumnTranslation.getStringValue() : listColumnLocale.getLabel();
        t.Background = ColourResolver.get(listColumnLocale.getIBackground());
        t.LocaleID = 0;
       t.ViewName = GraspView.getUniqueViewname(viewDefinition);
        t.ViewNumber = 0;
        t.Width =  listColumnLocale.getWidth();
        t.Fieldname = listColumn.getFieldName();
        t.FormID = getFormId();
        // The field type is offset by 200, so a column of type 5 is sent as 205.
        t.Fieldtype = listColumn.getFieldType() + 200;
        // Column option bits as understood by the client
        if (listColumn.getHidden())
        {
          // Each true column option adds one bit, so a hidden, editable column gets `Flags` 1 | 2
          // = 3.
          t.Flags |= 1;
        }
        if (listColumn.getEditable())
        {
          t.Flags |= 2;
        }
        if (listColumn.getShowAsImage())
        {
          t.Flags |= 4;
        }
        if (listColumn.getFrozen())
        {
          t.Flags |= 8;
        }
        if (listColumn.getColour())
        {
          t.Flags |= 0x10;
        }
        if (listColumn.getSelectable())
        {
          t.Flags |= 0x20;
        }
        if (listColumn.getFgColour())
        {
          t.Flags |= 0x40;
        }
        if (listColumn.getShowAsCheckBox())
        {
          t.Flags |= 0x80;
        }
        if (listColumn.getRightAlign())
        {
          t.Flags |= 0x100;
        }
        if (listColumn.getCentreAlign())
        {
          t.Flags |= 0x200;
        }
        if (listColumn.getShowAsButton())
        {
          t.Flags |= 0x400;
        }
        if (listColumn.getShowAsOptionMenu())
        {
          t.Flags |= 0x800;
        }
        viewTransportables[i] = t;
      }
      //      Send them all to the client
      client.sendToClient(viewTransportables);
    }
  }

  /**
   * Returns the view last set by either `setView` or `setDynamicView`, or null until one has
   * succeeded.
   */
  public ViewDefinition getViewDefinition() {
    return viewDefinition;
  }
}
