package com.bribevex.entity;

import com.bribevex.entity.model.Model;

/** Stand-in for the engine's scene entity: something that hands the scene a model to draw. */
public class Renderable {

    public Model getRotatedModel() {
        return null;
    }
}
