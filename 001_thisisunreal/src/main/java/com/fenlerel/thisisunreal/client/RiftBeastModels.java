/*
 * Builds two creature models in code and returns each as a finished ModelPart, and keeps two
 * lookup tables that give, for each part name, the chain of ancestor names from the root down to
 * that part's parent. split() and carrion() each grow a tree by attaching every new part to one
 * already stored in a local name-to-part map, so a parent must be created before any of its
 * children. SPLIT_PATHS lists exactly the 24 parts split() creates and CARRION_PATHS exactly the
 * 18 that carrion() creates, each with the same parent chain. Renaming or reparenting a part
 * therefore means editing both the builder and its table. Neither method keeps state between
 * calls; each starts from a new MeshDefinition.
 */
package com.fenlerel.thisisunreal.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Holds only static tables and builders, so it is never instantiated and cannot be subclassed.
 */
final class RiftBeastModels {

    private RiftBeastModels() {
    }

    /**
     * Entity part name → path from root to the parent mesh part.
     */
    static final Map<String, String[]> SPLIT_PATHS = Map.ofEntries(
            Map.entry("body", new String[0]),
            Map.entry("belly", new String[]{"body"}),
            Map.entry("spikes", new String[]{"body"}),
            Map.entry("neck", new String[]{"body"}),
            Map.entry("head", new String[]{"body", "neck"}),
            Map.entry("jaw", new String[]{"body", "neck", "head"}),
            Map.entry("ear_l", new String[]{"body", "neck", "head"}),
            Map.entry("ear_r", new String[]{"body", "neck", "head"}),
            Map.entry("tongue", new String[]{"body", "belly"}),
            Map.entry("tail_a", new String[]{"body"}),
            Map.entry("tail_b", new String[]{"body", "tail_a"}),
            Map.entry("tail_c", new String[]{"body", "tail_a", "tail_b"}),
            Map.entry("leg0", new String[]{"body"}),
            Map.entry("leg0_shin", new String[]{"body", "leg0"}),
            Map.entry("leg0_foot", new String[]{"body", "leg0", "leg0_shin"}),
            Map.entry("leg1", new String[]{"body"}),
            Map.entry("leg1_shin", new String[]{"body", "leg1"}),
            Map.entry("leg1_foot", new String[]{"body", "leg1", "leg1_shin"}),
            Map.entry("leg2", new String[]{"body"}),
            Map.entry("leg2_shin", new String[]{"body", "leg2"}),
            Map.entry("leg2_foot", new String[]{"body", "leg2", "leg2_shin"}),
            Map.entry("leg3", new String[]{"body"}),
            Map.entry("leg3_shin", new String[]{"body", "leg3"}),
            Map.entry("leg3_foot", new String[]{"body", "leg3", "leg3_shin"}));

    /**
     * Entity part name → path for the carrion model.
     */
    static final Map<String, String[]> CARRION_PATHS = Map.ofEntries(
            Map.entry("body", new String[0]),
            Map.entry("spine", new String[]{"body"}),
            Map.entry("neck", new String[]{"body"}),
            Map.entry("skull", new String[]{"body", "neck"}),
            Map.entry("horn_l", new String[]{"body", "neck", "skull"}),
            Map.entry("horn_l2", new String[]{"body", "neck", "skull", "horn_l"}),
            Map.entry("horn_r", new String[]{"body", "neck", "skull"}),
            Map.entry("horn_r2", new String[]{"body", "neck", "skull", "horn_r"}),
            Map.entry("meat", new String[]{"body"}),
            Map.entry("tail_a", new String[]{"body"}),
            Map.entry("tail_b", new String[]{"body", "tail_a"}),
            Map.entry("tail_c", new String[]{"body", "tail_a", "tail_b"}),
            Map.entry("wing_l", new String[]{"body"}),
            Map.entry("tip_l", new String[]{"body", "wing_l"}),
            Map.entry("leg_l", new String[]{"body"}),
            Map.entry("wing_r", new String[]{"body"}),
            Map.entry("tip_r", new String[]{"body", "wing_r"}),
            Map.entry("leg_r", new String[]{"body"}));

    /**
     * Builds the four-legged model part by part, in parent-before-child order, and returns the
     * assembled root.
     */
    static ModelPart split() {
        MeshDefinition mesh = new MeshDefinition();
        // Name-to-part lookup used only while building; each step reads its parent from here, so a
        // child added before its parent would get null from get and fail.
        Map<String, PartDefinition> parts = new HashMap<>();
        // The root is stored under the null key, which HashMap allows; the immutable Map factories
        // would throw on it.
        parts.put(null, mesh.m_171576_());

        // Each cube is added as a texture offset followed by six numbers, three for a corner and
        // three for a size; this first box spans x -4..4, y -4..0, z -9..9.
        parts.put("body", parts.get(null).m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4, -4, -9, 8, 4, 18)
                        .m_171514_(0, 22).m_171481_(-3.8f, 0, -8.8f, 7.6f, 1, 17.6f),
                PartPose.m_171423_(0, 7, 0, 0, 0, 0)));

        // Pivoted at z 9 on the body with boxes running back 18 units, so the belly's main box
        // covers z -9..9 in body space, the same length as the body above it.
        parts.put("belly", parts.get("body").m_171599_("belly",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 44).m_171481_(-4, 0, -18, 8, 4, 18)
                        .m_171514_(52, 44).m_171481_(-3.8f, -1, -17.8f, 7.6f, 1, 17.6f)
                        .m_171514_(0, 66).m_171481_(-3.0f, -0.5f, -17.0f, 6.0f, 1.0f, 15.0f),
                PartPose.m_171423_(0, 0, 9, 0, 0, 0)));

        // The three spikes are spaced along z at -6, -1 and 4 from a pivot on the body's top face
        // (y -4), so they sit along the back.
        parts.put("spikes", parts.get("body").m_171599_("spikes",
                CubeListBuilder.m_171558_()
                        .m_171514_(104, 40).m_171481_(-0.5f, -3, -6, 1, 3, 1)
                        .m_171514_(104, 44).m_171481_(-0.5f, -4, -1, 1, 4, 1)
                        .m_171514_(104, 50).m_171481_(-0.5f, -3, 4, 1, 3, 1),
                PartPose.m_171423_(0, -4, 0, 0, 0, 0)));

        // The neck pivots at the body's front face (z -9) and extends 6 more units forward, ending
        // at body z -15, where the head's pivot sits.
        parts.put("neck", parts.get("body").m_171599_("neck",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 0).m_171481_(-2.5f, -2.5f, -6, 5, 5, 6),
                PartPose.m_171423_(0, -2, -9, 0, 0, 0)));

        // Head pivot z -6 equals the neck's depth, so the head starts exactly at the end of the
        // neck.
        parts.put("head", parts.get("neck").m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(76, 0).m_171481_(-3, -3, -4, 6, 6, 4)
                        .m_171514_(76, 10).m_171481_(-1.5f, 0, -7, 3, 3, 3),
                PartPose.m_171423_(0, -1, -6, 0, 0, 0)));

        // The jaw pivots at the head's lower front edge (y 3, z -4), which lets it rotate open
        // independently of the head.
        parts.put("jaw", parts.get("head").m_171599_("jaw",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 10).m_171481_(-1.5f, 0, -3, 3, 1, 3),
                PartPose.m_171423_(0, 3, -4, 0, 0, 0)));

        // The ears are mirror images: opposite x pivots (-2 and 2) and opposite last pose values
        // (-0.2 and 0.2), with separate texture rows 0 and 4.
        parts.put("ear_l", parts.get("head").m_171599_("ear_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(120, 0).m_171481_(-1, -3, -1, 2, 3, 1),
                PartPose.m_171423_(-2, -3, -2, 0, 0, -0.2f)));
        parts.put("ear_r", parts.get("head").m_171599_("ear_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(120, 4).m_171481_(-1, -3, -1, 2, 3, 1),
                PartPose.m_171423_(2, -3, -2, 0, 0, 0.2f)));

        // The tongue hangs off the belly, not the head, so it follows belly movement; its pivot at
        // belly z -17 lands at body z -8.
        parts.put("tongue", parts.get("belly").m_171599_("tongue",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 66).m_171481_(-0.5f, -0.5f, -6, 1, 1, 6),
                PartPose.m_171423_(0, -0.5f, -17, 0, 0, 0)));

        // Each tail segment's pivot equals the previous segment's length (tail_a 7 long, so tail_b
        // pivots at z 7; tail_b 6 long, so tail_c at z 6), chaining them end to end.
        parts.put("tail_a", parts.get("body").m_171599_("tail_a",
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 26).m_171481_(-1, -1, 0, 2, 2, 7),
                PartPose.m_171423_(0, -3, 9, 0, 0, 0)));
        parts.put("tail_b", parts.get("tail_a").m_171599_("tail_b",
                CubeListBuilder.m_171558_()
                        .m_171514_(76, 26).m_171481_(-1, -1, 0, 2, 2, 6),
                PartPose.m_171423_(0, 0, 7, 0, 0, 0)));
        parts.put("tail_c", parts.get("tail_b").m_171599_("tail_c",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 26).m_171481_(-1.5f, -1.5f, 0, 3, 3, 3)
                        .m_171514_(96, 34).m_171481_(-1, -3, 3, 2, 2, 2)
                        .m_171514_(112, 34).m_171481_(1, -1, 4, 2, 2, 2),
                PartPose.m_171423_(0, 0, 6, 0, 0, 0)));

        // Each leg is three stacked parts; the upper leg and shin are 9 tall, so the shin and foot
        // pivots at y 9 hang each piece from the end of the one above.
        parts.put("leg0", parts.get("body").m_171599_("leg0",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 84).m_171481_(-1.25f, 0, -1.25f, 2.5f, 9, 2.5f),
                PartPose.m_171423_(-3.2f, 0, -6, 0, 0, 0)));
        parts.put("leg0_shin", parts.get("leg0").m_171599_("leg0_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 98).m_171481_(-1.0f, 0, -1.0f, 2.0f, 9, 2.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));
        parts.put("leg0_foot", parts.get("leg0_shin").m_171599_("leg0_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 112).m_171481_(-1.5f, 0, -2.0f, 3.0f, 1, 3.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));

        // Legs differ only in pivot and texture column: leg0/leg1 sit at z -6 (front) and
        // leg2/leg3 at z 7 (rear), x -3.2 for even and 3.2 for odd numbers, and texture columns 0,
        // 16, 32, 48 share rows 84, 98 and 112.
        parts.put("leg1", parts.get("body").m_171599_("leg1",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 84).m_171481_(-1.25f, 0, -1.25f, 2.5f, 9, 2.5f),
                PartPose.m_171423_(3.2f, 0, -6, 0, 0, 0)));
        parts.put("leg1_shin", parts.get("leg1").m_171599_("leg1_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 98).m_171481_(-1.0f, 0, -1.0f, 2.0f, 9, 2.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));
        parts.put("leg1_foot", parts.get("leg1_shin").m_171599_("leg1_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 112).m_171481_(-1.5f, 0, -2.0f, 3.0f, 1, 3.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));

        parts.put("leg2", parts.get("body").m_171599_("leg2",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 84).m_171481_(-1.25f, 0, -1.25f, 2.5f, 9, 2.5f),
                PartPose.m_171423_(-3.2f, 0, 7, 0, 0, 0)));
        parts.put("leg2_shin", parts.get("leg2").m_171599_("leg2_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 98).m_171481_(-1.0f, 0, -1.0f, 2.0f, 9, 2.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));
        parts.put("leg2_foot", parts.get("leg2_shin").m_171599_("leg2_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 112).m_171481_(-1.5f, 0, -2.0f, 3.0f, 1, 3.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));

        parts.put("leg3", parts.get("body").m_171599_("leg3",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 84).m_171481_(-1.25f, 0, -1.25f, 2.5f, 9, 2.5f),
                PartPose.m_171423_(3.2f, 0, 7, 0, 0, 0)));
        parts.put("leg3_shin", parts.get("leg3").m_171599_("leg3_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 98).m_171481_(-1.0f, 0, -1.0f, 2.0f, 9, 2.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));
        parts.put("leg3_foot", parts.get("leg3_shin").m_171599_("leg3_foot",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 112).m_171481_(-1.5f, 0, -2.0f, 3.0f, 1, 3.0f),
                PartPose.m_171423_(0, 9, 0, 0, 0, 0)));

        // The two 128 values are passed with the mesh before the final call turns the whole tree
        // into the returned ModelPart; texture offsets above stay within that range.
        return LayerDefinition.m_171565_(mesh, 128, 128).m_171564_();
    }

    /**
     * Builds the winged carrion model the same way as split(), with its own 18 parts.
     */
    static ModelPart carrion() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> parts = new HashMap<>();
        parts.put(null, mesh.m_171576_());

        // The body pivot is at the origin with no offset, so every child pose below is relative to
        // the body's centre.
        parts.put("body", parts.get(null).m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4, -4, -7, 8, 8, 14),
                PartPose.m_171423_(0, 0, 0, 0, 0, 0)));

        // The spine starts at the body's top front edge (y -4, z -7) and runs 14 back, the full
        // length of the body box.
        parts.put("spine", parts.get("body").m_171599_("spine",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 24).m_171481_(-1, -1, 0, 2, 2, 14),
                PartPose.m_171423_(0, -4, -7, 0, 0, 0)));

        parts.put("neck", parts.get("body").m_171599_("neck",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 0).m_171481_(-1.5f, -1.5f, -5, 3, 3, 5),
                PartPose.m_171423_(0, -2, -7, 0, 0, 0)));

        // The skull carries three boxes, a 6-unit cube plus two smaller boxes reaching to z -11,
        // all moving as one part.
        parts.put("skull", parts.get("neck").m_171599_("skull",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 0).m_171481_(-3, -3, -6, 6, 6, 6)
                        .m_171514_(64, 14).m_171481_(-2.5f, -1, -11, 5, 4, 5)
                        .m_171514_(88, 14).m_171481_(-2, 2, -10, 4, 1, 4),
                PartPose.m_171423_(0, 0, -5, 0, 0, 0)));

        // The horns bend in two stages: horn_l runs 6 units toward -x, and horn_l2 pivots at x -6,
        // its tip, rising 5 units; horn_r mirrors this on +x.
        parts.put("horn_l", parts.get("skull").m_171599_("horn_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 0).m_171481_(-6, -1, -1, 6, 2, 2),
                PartPose.m_171423_(-3, -2, -4, 0, 0, 0)));
        parts.put("horn_l2", parts.get("horn_l").m_171599_("horn_l2",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 6).m_171481_(-1, -5, -1, 2, 5, 2),
                PartPose.m_171423_(-6, 0, 0, 0, 0, 0)));

        parts.put("horn_r", parts.get("skull").m_171599_("horn_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(112, 0).m_171481_(0, -1, -1, 6, 2, 2),
                PartPose.m_171423_(3, -2, -4, 0, 0, 0)));
        parts.put("horn_r2", parts.get("horn_r").m_171599_("horn_r2",
                CubeListBuilder.m_171558_()
                        .m_171514_(112, 6).m_171481_(-1, -5, -1, 2, 5, 2),
                PartPose.m_171423_(6, 0, 0, 0, 0, 0)));

        // The meat hangs under the body centre from a pivot 1 unit down, reaching 4 units lower.
        parts.put("meat", parts.get("body").m_171599_("meat",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 42).m_171481_(-3, 0, -4, 6, 4, 9),
                PartPose.m_171423_(0, 1, 0, 0, 0, 0)));

        // Same end-to-end chaining as the other tail: tail_a and tail_b are each 8 long, so the
        // next pivot sits at z 8.
        parts.put("tail_a", parts.get("body").m_171599_("tail_a",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 42).m_171481_(-1, -1, 0, 2, 2, 8),
                PartPose.m_171423_(0, -1, 7, 0, 0, 0)));
        parts.put("tail_b", parts.get("tail_a").m_171599_("tail_b",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 54).m_171481_(-0.5f, -0.5f, 0, 1, 1, 8),
                PartPose.m_171423_(0, 0, 8, 0, 0, 0)));
        parts.put("tail_c", parts.get("tail_b").m_171599_("tail_c",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 54).m_171481_(-1, -1, 0, 2, 2, 2),
                PartPose.m_171423_(0, 0, 8, 0, 0, 0)));

        // Each wing is a spar plus a flat panel 0.01 thick, spanning 22 units outward from the
        // body's side (x -4); the panel starts at z 1, just behind the spar.
        parts.put("wing_l", parts.get("body").m_171599_("wing_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 64).m_171481_(-22, -1, -1, 22, 2, 2)
                        .m_171514_(0, 70).m_171481_(-22, 0, 1, 22, 0.01f, 14),
                PartPose.m_171423_(-4, -3, -3, 0, 0, 0)));
        // The tip pivots at x -22, the wing's outer end, so it can fold relative to the wing; its
        // panel is 18 wide and 12 deep.
        parts.put("tip_l", parts.get("wing_l").m_171599_("tip_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 88).m_171481_(-18, -0.5f, -0.5f, 18, 1, 1)
                        .m_171514_(0, 92).m_171481_(-18, 0, 0.5f, 18, 0.01f, 12),
                PartPose.m_171423_(-22, 0, 0, 0, 0, 0)));
        // Unlike split(), each leg is one part holding both the 9-tall shank and a foot box at y
        // 9, so the foot cannot bend separately; the fourth pose value of 0.6 tilts the whole leg.
        parts.put("leg_l", parts.get("body").m_171599_("leg_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 24).m_171481_(-1.0f, 0, -1.0f, 2.0f, 9, 2.0f)
                        .m_171514_(48, 24).m_171481_(-1.5f, 9, -2.5f, 3.0f, 1, 4.0f),
                PartPose.m_171423_(-2.5f, 4, 3, 0.6f, 0, 0)));

        // The right wing mirrors the left: boxes start at x 0 and extend toward +x, the pivot is
        // at x 4, and the tip pivots at x 22.
        parts.put("wing_r", parts.get("body").m_171599_("wing_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 64).m_171481_(0, -1, -1, 22, 2, 2)
                        .m_171514_(64, 70).m_171481_(0, 0, 1, 22, 0.01f, 14),
                PartPose.m_171423_(4, -3, -3, 0, 0, 0)));
        parts.put("tip_r", parts.get("wing_r").m_171599_("tip_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(64, 88).m_171481_(0, -0.5f, -0.5f, 18, 1, 1)
                        .m_171514_(64, 92).m_171481_(0, 0, 0.5f, 18, 0.01f, 12),
                PartPose.m_171423_(22, 0, 0, 0, 0, 0)));
        parts.put("leg_r", parts.get("body").m_171599_("leg_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(104, 24).m_171481_(-1.0f, 0, -1.0f, 2.0f, 9, 2.0f)
                        .m_171514_(112, 24).m_171481_(-1.5f, 9, -2.5f, 3.0f, 1, 4.0f),
                PartPose.m_171423_(2.5f, 4, 3, 0.6f, 0, 0)));

        // Returns the root with the same 128 by 128 values as split(), so both models share one
        // texture size.
        return LayerDefinition.m_171565_(mesh, 128, 128).m_171564_();
    }
}
