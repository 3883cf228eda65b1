// Stand-in for Minecraft (net.minecraft.client), written for ColonyMind's host; not the real API.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button showing "Caption: value" that steps to the next value on each click. */
public class CycleButton<T> extends AbstractWidget {
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final List<T> values;
    private final Function<T, Component> display;
    private final OnValueChange<T> onChange;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component caption, List<T> values, int index,
            Function<T, Component> display, OnValueChange<T> onChange) {
        super(x, y, w, h, caption);
        this.values = values;
        this.index = index;
        this.display = display;
        this.onChange = onChange;
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        // Fixed literal labels; the game's onOffBuilder uses the translated on/off texts.
        return new Builder<Boolean>(b -> Component.literal(b ? "ON" : "OFF"))
                .withValues(true, false).withInitialValue(initial);
    }

    public static <T> Builder<T> builder(Function<T, Component> display) {
        return new Builder<>(display);
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    public void onClick(double mx, double my) {
        if (!active) return;
        // This stub always steps forward, unlike the game's CycleButton, which steps backward when
        // Shift is held.
        index = (index + 1) % values.size();
        onChange.onValueChange(this, getValue());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderButton(g, message.getString() + ": " + display.apply(getValue()).getString(), mouseX, mouseY);
    }

    public static class Builder<T> {
        private final Function<T, Component> display;
        private List<T> values = List.of();
        private T initial;

        Builder(Function<T, Component> display) {
            this.display = display;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(Arrays.asList(values));
        }

        public Builder<T> withValues(List<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public Builder<T> withInitialValue(T value) {
            this.initial = value;
            return this;
        }

        /** The button; an initial value not among the values starts it at the first. */
        public CycleButton<T> create(int x, int y, int w, int h, Component caption, OnValueChange<T> onChange) {
            int i = Math.max(0, values.indexOf(initial));
            return new CycleButton<>(x, y, w, h, caption, values, i, display, onChange);
        }
    }
}
