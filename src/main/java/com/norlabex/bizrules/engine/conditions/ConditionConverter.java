/*
 * Walks a parsed expression tree as a visitor and turns it into a network of Condition objects
 * whose results are value holders. Field visits return holders from the shared attributes table.
 * Literals and operator tokens become new constant holders. Each multi-child expression node
 * builds the matching Condition, adds its children's holders as elements, evaluates once, and
 * returns the condition's result holder. Because conditions observe their elements, the root's
 * returned holder links back through the chain to the declared fields, and nested field paths are
 * cached in the same table.
 */
package com.norlabex.bizrules.engine.conditions;

import FESI.Data.ESNumber;
import FESI.Data.ESString;

import com.norlabex.bizrules.engine.rules.attributes.ESObjectInnerFieldAccessor;
import com.norlabex.bizrules.engine.rules.attributes.ESValueHolder;
import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.common.bizrules.parser.javacc.GtJjtAddOp;
import com.norlabex.common.bizrules.parser.javacc.GtJjtAdditiveExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtArguments;
import com.norlabex.common.bizrules.parser.javacc.GtJjtAttributeSuffix;
import com.norlabex.common.bizrules.parser.javacc.GtJjtEqualOp;
import com.norlabex.common.bizrules.parser.javacc.GtJjtEqualityExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtExpressionSemicolon;
import com.norlabex.common.bizrules.parser.javacc.GtJjtField;
import com.norlabex.common.bizrules.parser.javacc.GtJjtFunction;
import com.norlabex.common.bizrules.parser.javacc.GtJjtLiteral;
import com.norlabex.common.bizrules.parser.javacc.GtJjtLogicalANDExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtLogicalORExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtMulOp;
import com.norlabex.common.bizrules.parser.javacc.GtJjtMultiplicativeExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtPrimaryExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtRelOp;
import com.norlabex.common.bizrules.parser.javacc.GtJjtRelationalExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtUnaryExpression;
import com.norlabex.common.bizrules.parser.javacc.GtJjtUnaryOp;
import com.norlabex.common.bizrules.parser.javacc.ParserVisitor;
import com.norlabex.common.bizrules.parser.javacc.SimpleNode;
import com.norlabex.common.bizrules.util.Librarian;

import java.util.Hashtable;

/**
 * Converts the syntax tree given by the parser into conditions. 
 */
public class ConditionConverter implements ParserVisitor {
    
    /**
     * Maps names to holders: declared top-level fields by name, plus inner field accessors added
     * during conversion under dotted paths such as "order.customer.name".
     */
    private Hashtable attributes;

    /**
     * A reference to the librarian.
     */
    private Librarian librarian;

    /**
     * Looks at the expression tree and creates conditions for executing
     * function calls, boolean expressions and numeric expressions.    
     * @param attributes  Declared fields by name
     * @param librarian   Reference to the librarian
     */
    public ConditionConverter(Hashtable attributes, Librarian librarian) {
        // The table is kept by reference, so accessors added during visits are visible to whoever
        // supplied it.
        this.attributes = attributes;
        this.librarian = librarian;
    }

    public Object visit(GtJjtExpressionSemicolon node, Object data) {
        // Wrapper nodes pass straight through to their first child; any further children are
        // ignored.
        return node.jjtGetChild(0).jjtAccept(this, data);
    }
    public Object visit(GtJjtExpression node, Object data) {
        return node.jjtGetChild(0).jjtAccept(this, data);
    }
 
    public Object visit(GtJjtAttributeSuffix node, Object data) {
    	/*
    	 * Suffixes are normally handled in the parent primary expression.
    	 */
    	return node.jjtGetChild(0).jjtAccept(this, data);
    }

    public Object visit(GtJjtArguments node, Object data) {
        return node.jjtGetChild(0).jjtAccept(this, data);
    }

    public Object visit(SimpleNode node, Object data) {
        return node.jjtGetChild(0).jjtAccept(this, data);
    }

    public Object visit(GtJjtFunction node, Object data) {
        IESValueHolder functionName = new ESValueHolder();
        // Drops the leading character of the function token and keeps the rest as the name looked
        // up by the librarian.
        functionName.set(new ESString(node.getName().substring(1, 
        		node.getName().length())));
        return functionName;
    }
    
    public Object visit(GtJjtPrimaryExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else if (node.getName().equals("Function") ) {
            FunctionCondition functionCondition = new FunctionCondition();
            IESValueHolder functionNameAttribute = (IESValueHolder) 
                    node.jjtGetChild(0).jjtAccept(this, data);
            ESString functionName = (ESString) functionNameAttribute.get();
            functionCondition.setLibrarian(librarian);
            functionCondition.setFunctionName(functionName.toString());
            SimpleNode argumentsNode = (SimpleNode) node.jjtGetChild(1);
            for (int i = 0; i < argumentsNode.jjtGetNumChildren(); i++) {
                SimpleNode argumentNode = (SimpleNode) argumentsNode.jjtGetChild(i);
                functionCondition.addElement((IESValueHolder)argumentNode.jjtAccept(this, data));
            }
            // Evaluates once now, so the result is filled if the arguments are already known;
            // later changes to the arguments re-run the call through update.
            functionCondition.evaluate();
            return functionCondition.getResult();
        } else if (node.getName().equals("Field")) {
            // Builds the dotted path from the top-level name and each suffix. For example,
            // customer with suffixes address and city gives "customer.address.city".
            SimpleNode topLevelFieldNode = 
                (SimpleNode) node.jjtGetChild(0);
            String topLevelFieldName = topLevelFieldNode.getName();
            IESValueHolder topLevelField = (IESValueHolder) attributes.get(topLevelFieldName);
            StringBuilder stringBuffer = new StringBuilder(topLevelFieldName);
            for (int i = 1; i < node.jjtGetNumChildren(); i++) {
                SimpleNode suffixNode = 
                    (SimpleNode) node.jjtGetChild(i).jjtGetChild(0);
                stringBuffer.append(".");
                stringBuffer.append(suffixNode.getName());
            }
            String innerFieldPath = stringBuffer.toString();
            // The path is built before this check so the error message can name it.
            if (topLevelField == null) {
                throw new IllegalStateException("Cannot reference " 
                    + topLevelFieldName + " in path " + innerFieldPath 
                    + " because it has not been declared as a field in "
                    + "the rule book.");
            }
            // Reuses an accessor already created for the same path, so two references to the same
            // path share one holder and its observers.
            ESObjectInnerFieldAccessor innerField = 
                (ESObjectInnerFieldAccessor) attributes.get(innerFieldPath);
            if (innerField == null) {
                innerField = 
                    new ESObjectInnerFieldAccessor(topLevelField, topLevelFieldName);
                for (int i = 1; i < node.jjtGetNumChildren(); i++) {
                    SimpleNode suffixNode = 
                        (SimpleNode) node.jjtGetChild(i).jjtGetChild(0);
                    innerField.addSuffix(suffixNode.getName());
                }
                // This branch always has at least one suffix, because single-child nodes return
                // earlier. The key therefore always contains a dot and cannot overwrite a
                // top-level field name.
                attributes.put(innerFieldPath, innerField);
            }
            return innerField;
        }
        // A multi-child primary expression with any other name yields null.
        return null;
    }

    public Object visit(GtJjtField node, Object data) {
        String fieldName = node.getName();
        IESValueHolder attribute = (IESValueHolder)attributes.get(fieldName);
        // Fields must already be in the table before conversion; they are never created implicitly
        // here.
        if (attribute == null) {
            throw new IllegalStateException("Cannot reference " + fieldName 
                + " because it has not been declared as a field in the "
                + "rule book.");
        }
        return attribute;
    }

    /**
     * Convert literals into ESValues.
     */
    public Object visit(GtJjtLiteral node, Object data) {
        String value = node.getName().toString();
        IESValueHolder attribute = new ESValueHolder(); 
        // A leading double quote marks a string literal, and its first and last characters are
        // stripped. Anything else is parsed as a double, so 12 becomes 12.0, and text that is not
        // a number throws NumberFormatException.
        if (value.charAt(0) == '\"') {
            attribute.set(new ESString(value.substring(1, value.length()-1)));
        } else {
            attribute.set(ESNumber.valueOf(Double.valueOf(value).doubleValue()));
        }
        return attribute;
    }

    public Object visit(GtJjtLogicalORExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            // AND and OR children are all operands; each child's holder becomes an element in
            // child order.
            OrCondition or = new OrCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                or.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            // Evaluated immediately, so a subexpression built only from constants holds its value
            // straight away.
            or.evaluate();
            return or.getResult();
        }
    }

    public Object visit(GtJjtLogicalANDExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            AndCondition and = new AndCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                and.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            and.evaluate();
            return and.getResult();
        }
    }

    /**
     * Operator tokens become constant string holders so a condition can read them from the same
     * element list as its operands.
     */
    public Object visit(GtJjtUnaryOp node, Object data) {
        IESValueHolder attribute = new ESValueHolder();
        attribute.set(new ESString(node.getName()));
        return attribute;
    }
    
    public Object visit(GtJjtUnaryExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            // The operator holder and the operand holder are added in child order, as
            // UnaryCondition receives them.
            UnaryCondition una = new UnaryCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                una.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            una.evaluate();
            return una.getResult();
        }
    }

    public Object visit(GtJjtEqualOp node, Object data) {
        IESValueHolder attribute = new ESValueHolder();
        attribute.set(new ESString(node.getName()));
        return attribute;
    }

    public Object visit(GtJjtEqualityExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            // Children alternate value and EqualOp, so a = b gives the elements [a, "=", b].
            EqualityCondition equ = new EqualityCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                equ.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            equ.evaluate();
            return equ.getResult();
        }
    }

    public Object visit(GtJjtMulOp node, Object data) {
        IESValueHolder attribute = new ESValueHolder();
        attribute.set(new ESString(node.getName()));
        return attribute;
    }

    public Object visit(GtJjtMultiplicativeExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            // Children alternate operand and MulOp holders in source order.
            MultiplicationCondition mul = new MultiplicationCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                mul.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            mul.evaluate();
            return mul.getResult();
        }
    }

    public Object visit(GtJjtAddOp node, Object data) {
        IESValueHolder attribute = new ESValueHolder();
        attribute.set(new ESString(node.getName()));
        return attribute;
    }

    public Object visit(GtJjtAdditiveExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            // Children alternate operand and AddOp, and the operator text sits in its own holder.
            // For example, a - b + c gives the elements [a, "-", b, "+", c], which is the layout
            // AdditionCondition reads.
            AdditionCondition add = new AdditionCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                add.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            add.evaluate();
            return add.getResult();
        }
    }

    public Object visit(GtJjtRelOp node, Object data) {
        IESValueHolder attribute = new ESValueHolder();
        attribute.set(new ESString(node.getName()));
        return attribute;
    }

    public Object visit(GtJjtRelationalExpression node, Object data) {
        if (node.jjtGetNumChildren() == 1) {
            /* handle non-terminal product rule or many possible children */
            return node.jjtGetChild(0).jjtAccept(this, data);
        } else {
            // Children alternate operand and RelOp holders, and RelationCondition receives them in
            // source order.
            RelationCondition rel = new RelationCondition();
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                rel.addElement((IESValueHolder)node.jjtGetChild(i).jjtAccept(this, data));
            }
            rel.evaluate();
            return rel.getResult();
        }
    }
}
