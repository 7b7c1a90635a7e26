package com.cytaren.gllib.render.param;

/**
 * Base of the values a program's applyParam reads; each program casts to the type it expects.
 */
public class ShaderParam {
}
