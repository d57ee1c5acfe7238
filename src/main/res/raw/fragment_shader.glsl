precision mediump float;
uniform sampler2D u_TextureUnit;
uniform float Opacity;
varying vec2 v_Texture;

void main() {
    vec4 color = texture2D(u_TextureUnit, v_Texture);
    gl_FragColor = vec4(color.rgb, color.a * Opacity);
}
