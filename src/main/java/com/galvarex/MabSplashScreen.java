/*
 * Decodes a drawable into a GL texture in init, and renderTexture then clears the view and draws
 * that texture on a full-view quad with a two-shader program. init must run first. If the image
 * fails to load, the texture handle stays 0 and every draw returns at once. tearDown deletes the
 * GL objects and zeroes their handles.
 */
package com.galvarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the splash image over the whole GL view while the engine sets up its graphics. Runs on the
 * render thread, with the GL context current.
 */
public class MabSplashScreen
{
	/**
	 * Positions arrive already in clip space, so no matrix is applied and the quad spans -1 to 1
	 * on both axes.
	 */
	private static final String VERTEX_SHADER =
		"attribute vec2 a_position;\n" +
		"attribute vec2 a_uv;\n" +
		"varying vec2 v_uv;\n" +
		"void main() {\n" +
		"  v_uv = a_uv;\n" +
		"  gl_Position = vec4(a_position, 0.0, 1.0);\n" +
		"}\n";

	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"uniform sampler2D u_texture;\n" +
		"varying vec2 v_uv;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(u_texture, v_uv);\n" +
		"}\n";

	// A strip of two triangles covering the view: x, y, u, v (the image's top at the view's top).
	private static final float[] QUAD = {
		-1.0f, -1.0f, 0.0f, 1.0f,
		 1.0f, -1.0f, 1.0f, 1.0f,
		-1.0f,  1.0f, 0.0f, 0.0f,
		 1.0f,  1.0f, 1.0f, 0.0f,
	};

	/**
	 * A handle of 0 means the object was not created; renderTexture and tearDown both test for it.
	 */
	private int texture = 0;
	private int program = 0;
	private int vertex_shader = 0;
	private int fragment_shader = 0;
	private FloatBuffer vertices = null;

	/**
	 * Creates and compiles a shader of the given type and returns its handle for the program to
	 * attach.
	 */
	private static int loadShader( int type, String source )
	{
		int shader = GLES20.glCreateShader( type );
		GLES20.glShaderSource( shader, source );
		GLES20.glCompileShader( shader );
		return shader;
	}

	// Loads the drawable into a texture and builds the program that draws it.
	public void init( Context context, int drawable_id )
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the image's own pixel size rather than scaling it for the screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), drawable_id, options );
		if ( bitmap == null )
		{
			MabLog.err( "Splash screen image " + drawable_id + " could not be loaded" );
			return;
		}

		int[] textures = new int[1];
		GLES20.glGenTextures( 1, textures, 0 );
		texture = textures[0];
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texture );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
		// The pixels are now held by the GL texture, so the Bitmap can be recycled straight after.
		GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 );
		bitmap.recycle();

		vertex_shader = loadShader( GLES20.GL_VERTEX_SHADER, VERTEX_SHADER );
		fragment_shader = loadShader( GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER );
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader( program, vertex_shader );
		GLES20.glAttachShader( program, fragment_shader );
		GLES20.glLinkProgram( program );

		// 16 floats of 4 bytes each make a 64-byte direct buffer in native order, as
		// glVertexAttribPointer needs. The position goes back to 0 so reads start at the first
		// vertex.
		vertices = ByteBuffer.allocateDirect( QUAD.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		vertices.put( QUAD ).position( 0 );
	}

	public void updateViewSize( int width, int height )
	{
		GLES20.glViewport( 0, 0, width, height );
	}

	public void renderTexture()
	{
		if ( texture == 0 )
			return;

		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		GLES20.glUseProgram( program );
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texture );
		// Sampler unit 0 matches the GL_TEXTURE0 unit made active above.
		GLES20.glUniform1i( GLES20.glGetUniformLocation( program, "u_texture" ), 0 );

		int position = GLES20.glGetAttribLocation( program, "a_position" );
		int uv = GLES20.glGetAttribLocation( program, "a_uv" );
		vertices.position( 0 );
		// Each vertex is 4 floats, a stride of 16 bytes. Positions start at float 0 and UVs at
		// float 2, which is why the buffer position moves before each pointer call.
		GLES20.glVertexAttribPointer( position, 2, GLES20.GL_FLOAT, false, 16, vertices );
		vertices.position( 2 );
		GLES20.glVertexAttribPointer( uv, 2, GLES20.GL_FLOAT, false, 16, vertices );
		GLES20.glEnableVertexAttribArray( position );
		GLES20.glEnableVertexAttribArray( uv );
		// Four vertices drawn as a strip make the two triangles that cover the view.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
		GLES20.glDisableVertexAttribArray( position );
		GLES20.glDisableVertexAttribArray( uv );
	}

	// Frees what init made.
	public void tearDown()
	{
		if ( texture != 0 )
			GLES20.glDeleteTextures( 1, new int[] { texture }, 0 );
		if ( program != 0 )
			GLES20.glDeleteProgram( program );
		if ( vertex_shader != 0 )
			GLES20.glDeleteShader( vertex_shader );
		if ( fragment_shader != 0 )
			GLES20.glDeleteShader( fragment_shader );
		// Zeroing the handles stops renderTexture from drawing and stops a second tearDown from
		// deleting the objects again.
		texture = program = vertex_shader = fragment_shader = 0;
		vertices = null;
	}
}
