#ifdef GL_ES
precision mediump float;
#endif

attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

#ifdef normalFlag
attribute vec3 a_normal;
uniform mat3 u_normalMatrix;
varying vec3 v_normal;
#endif

#ifdef texCoord0Flag
attribute vec2 a_texCoord0;
#endif

#ifdef diffuseTextureFlag
uniform vec4 u_diffuseUVTransform;
varying vec2 v_diffuseUV;
#endif

#ifdef lightingFlag
varying vec3 v_worldPosition;
#endif

void main() {
	vec4 position = u_worldTrans * vec4(a_position, 1.0);
#ifdef normalFlag
	v_normal = normalize(u_normalMatrix * a_normal);
#endif
#ifdef diffuseTextureFlag
	v_diffuseUV = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
#endif
#ifdef lightingFlag
	v_worldPosition = position.xyz;
#endif
	gl_Position = u_projViewTrans * position;
}
