// Stand-in for Minecraft's PlayerRenderer: sets the skin layers, draws the player, then its armour.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.player.PlayerModelPart;

public class PlayerRenderer {
    private final PlayerModel<AbstractClientPlayer> model;
    private final HumanoidArmorLayer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> armour;

    public PlayerRenderer(boolean slim) {
        model = new PlayerModel<>(LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, slim), 64, 64).m_171564_(), slim);
        armour = new HumanoidArmorLayer<>(armourModel(0.5F), armourModel(1.0F));
    }

    private static HumanoidModel<AbstractClientPlayer> armourModel(float grow) {
        return new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(grow), 0), 64, 32).m_171564_());
    }

    public PlayerModel<AbstractClientPlayer> m_7200_() { return model; }

    private void setModelProperties(AbstractClientPlayer player) {
        // Every part is shown first whatever the game mode, unlike Minecraft, which shows only the
        // head and hat for a spectator and also sets crouching and arm poses here.
        model.m_8009_(true);
        model.f_102809_.f_104207_ = player.isModelPartShown(PlayerModelPart.HAT);
        model.f_103378_.f_104207_ = player.isModelPartShown(PlayerModelPart.JACKET);
        model.f_103374_.f_104207_ = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        model.f_103375_.f_104207_ = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        model.f_103376_.f_104207_ = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        model.f_103377_.f_104207_ = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
    }

    public void render(AbstractClientPlayer player, PoseStack pose, VertexConsumer consumer, int light) {
        setModelProperties(player);
        model.m_7695_(pose, consumer, light, 0, 1, 1, 1, 1);
        armour.render(pose, consumer, light, player);
    }
}
