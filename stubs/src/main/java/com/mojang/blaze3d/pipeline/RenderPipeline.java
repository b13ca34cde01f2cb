// Stand-in for Minecraft's RenderPipeline: a name only; the Java2D drawing needs no pipeline.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
