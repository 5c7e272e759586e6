/*
 * Adapts a LeftTopDecoration to the ILeftTopDecoration interface. It reads the left and top markup
 * through the owning constructor's type definition and packs both into one length-prefixed string.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.LeftTopDecoration;
import com.norlabex.common.channel.configuration.ILeftTopDecoration;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @see TypeDefinitionPrototype
 * @see LeftTopDecoration
 * @see ILeftTopDecoration
 */
 public class LeftTopDecorationPrototype extends TypeDefinitionPrototype implements ILeftTopDecoration
{
    private static final long serialVersionUID = -8728221892496439401L;

    public LeftTopDecorationPrototype(LeftTopDecorationConstructor constructor, ESObject prototype, Evaluator evaluator)
    {
        super(constructor, prototype, evaluator);
    }

    public LeftTopDecoration getDecoration()
    {
        return (LeftTopDecoration)getConstructor().getTypeDefinition();
    }

    public String getLeftMarkupBit()
    {
        return getDecoration().getLeftMarkup();
    }

    public String getTopMarkupBit()
    {
        return getDecoration().getTopMarkup();
    }

    /**
     * Only the left part carries a length prefix, because the top part simply runs to the end of
     * the string and the two are joined with no separator. For example, left "ab" and top "xyz"
     * give "2:abxyz". A null left gives "0:" followed by the top markup, and a null top leaves
     * nothing after the left part.
     */
    public String serializeToString()
    {
        String leftToBeSerialized = getLeftMarkupBit();
        String topToBeSerialized = getTopMarkupBit();

        if(leftToBeSerialized == null)
            leftToBeSerialized = "";
        if(topToBeSerialized == null)
            topToBeSerialized = "";

        //Format is ("00:leftTop")
        return leftToBeSerialized.length() + ":" + leftToBeSerialized + topToBeSerialized;
    }
}
