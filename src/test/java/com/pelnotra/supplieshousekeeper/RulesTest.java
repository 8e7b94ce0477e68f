/*
 * Checks, without any screen, the rules that the forms and lists rely on: the ID card and mobile
 * number validators, the field map behind list items, and how the tree adapter turns nested nodes
 * into rows. Each test builds its own input and asserts only on what is returned, so no state
 * passes between tests.
 */
package com.pelnotra.supplieshousekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelnotra.supplieshousekeeper.adapter.ExpandNodeFields;
import com.pelnotra.supplieshousekeeper.adapter.MyBaseExpandNode;
import com.pelnotra.supplieshousekeeper.adapter.SendGoodsFinishNodeTreeAdapter;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleFields;
import com.pelnotra.supplieshousekeeper.ui.recycle.MultipleItemEntity;
import com.pelnotra.supplieshousekeeper.util.CheckIdCard;
import com.pelnotra.supplieshousekeeper.util.VerifyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the forms and lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * An ID number passes only if its length, characters, birth date and final check character all
     * hold.
     */
    @Test
    public void idCardNeedsFormatBirthDateAndCheckDigit() {
        assertTrue(CheckIdCard.check("11010519491231002X"));
        // The check character X is accepted in lower case too.
        assertTrue(CheckIdCard.check("11010519491231002x"));
        // This differs from the valid number only in its last character, so it is the check digit
        // alone that fails it.
        assertFalse("check digit", CheckIdCard.check("110105194912310021"));
        assertFalse("no such date", CheckIdCard.check("110105194902300024"));
        // Seventeen characters, one short, fails even though every character is otherwise fine.
        assertFalse("length", CheckIdCard.check("11010519491231002"));
        // Letters inside the body fail it, even though X is allowed as the last character.
        assertFalse("letters", CheckIdCard.check("1101051949123100AX"));
    }

    /**
     * A mobile number passes only with exactly eleven digits and a second digit from 3 to 9.
     */
    @Test
    public void mobilePhoneIsElevenDigitsFrom13To19() {
        assertTrue(VerifyUtils.isMobilePhone("13800000005"));
        assertTrue(VerifyUtils.isMobilePhone("19912345678"));
        // A second digit of 2 falls outside that range.
        assertFalse(VerifyUtils.isMobilePhone("12800000005"));
        // Ten digits fail the length rule.
        assertFalse(VerifyUtils.isMobilePhone("1380000000"));
        // A letter in the last place fails it even at the right length.
        assertFalse(VerifyUtils.isMobilePhone("1380000000a"));
    }

    /**
     * An entity's item type is read from its ITEM_TYPE field, and its other fields stay open to
     * change after build().
     */
    @Test
    public void itemEntityTypeIsItsItemTypeField() {
        MultipleItemEntity entity = MultipleItemEntity.builder()
                .setField(MultipleFields.ITEM_TYPE, 16)
                .setField(MultipleFields.TEXT, "XB0001")
                .build();
        assertEquals(16, entity.getItemType());
        // The value is assigned to a String with no cast.
        String text = entity.getField(MultipleFields.TEXT);
        assertEquals("XB0001", text);
        // Setting a field on an entity that is already built replaces the old value.
        entity.setField(MultipleFields.TEXT, "XB0002");
        assertEquals("XB0002", entity.getField(MultipleFields.TEXT));
    }

    /**
     * Expanded nodes are spread into the flat row list, and each row's view type is the node's
     * TYPE field.
     */
    @Test
    public void treeRowsTakeTheProviderOfTheirTypeAndLoadMore() {
        SendGoodsFinishNodeTreeAdapter adapter = new SendGoodsFinishNodeTreeAdapter();
        List<BaseNode> children = new ArrayList<>(Arrays.asList(
                MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, 17)));
        MyBaseExpandNode order = MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, 16)
                .setField(ExpandNodeFields.CHILDNODE, children);
        // The order is expanded before setList, so its child is flattened in, giving three rows
        // (2, 16, 17) instead of two.
        order.setExpanded(true);
        adapter.setList(Arrays.asList(MyBaseExpandNode.build().setField(ExpandNodeFields.TYPE, 2), order));
        assertEquals(3, adapter.getData().size());
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(16, adapter.getItemViewType(1));
        assertEquals(17, adapter.getItemViewType(2));
        // The adapter carries a load-more module.
        assertNotNull(adapter.getLoadMoreModule());
    }
}
