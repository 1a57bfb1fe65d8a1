#ifdef GL_ES
precision mediump float;
#endif

#ifdef normalFlag
varying vec3 v_normal;
#endif

#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
varying vec2 v_diffuseUV;
#endif

#ifdef specularColorFlag
uniform vec4 u_specularColor;
#ifdef shininessFlag
uniform float u_shininess;
#else
const float u_shininess = 20.0;
#endif
#endif

#ifdef lightingFlag
varying vec3 v_worldPosition;
uniform vec4 u_cameraPosition;

#ifdef ambientCubemapFlag
uniform vec3 u_ambientCubemap[6];
#endif

#if numDirectionalLights > 0
struct DirectionalLight {
	vec3 color;
	vec3 direction;
};
uniform DirectionalLight u_dirLights[numDirectionalLights];
#endif
#endif

void main() {
	vec4 diffuse = vec4(1.0);
#ifdef diffuseColorFlag
	diffuse *= u_diffuseColor;
#endif
#ifdef diffuseTextureFlag
	diffuse *= texture2D(u_diffuseTexture, v_diffuseUV);
#endif

#if defined(lightingFlag) && defined(normalFlag)
	// Phong per pixel: ambient from the six sides of the ambient cube, Lambert diffuse and a
	// specular highlight (gloss finish) from each directional light.
	vec3 normal = normalize(v_normal);
	vec3 light = vec3(0.0);
#ifdef ambientCubemapFlag
	vec3 squaredNormal = normal * normal;
	vec3 isPositive = step(0.0, normal);
	light += squaredNormal.x * mix(u_ambientCubemap[0], u_ambientCubemap[1], isPositive.x)
			+ squaredNormal.y * mix(u_ambientCubemap[2], u_ambientCubemap[3], isPositive.y)
			+ squaredNormal.z * mix(u_ambientCubemap[4], u_ambientCubemap[5], isPositive.z);
#endif
	vec3 specular = vec3(0.0);
#if numDirectionalLights > 0
	vec3 toCamera = normalize(u_cameraPosition.xyz - v_worldPosition);
	for (int i = 0; i < numDirectionalLights; i++) {
		vec3 toLight = -normalize(u_dirLights[i].direction);
		float lambert = max(0.0, dot(normal, toLight));
		light += u_dirLights[i].color * lambert;
#ifdef specularColorFlag
		float facing = step(0.0001, lambert);
		specular += u_dirLights[i].color * facing * pow(max(0.0, dot(reflect(-toLight, normal), toCamera)), u_shininess);
#endif
	}
#endif
	vec3 color = diffuse.rgb * light;
#ifdef specularColorFlag
	color += u_specularColor.rgb * specular;
#endif
	gl_FragColor = vec4(color, diffuse.a);
#else
	gl_FragColor = diffuse;
#endif
}
